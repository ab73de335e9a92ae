#!/usr/bin/env python3
# Stands in for the app's own server (not here): the signage queue-number server (TCP).
"""A plain queue server for OnceService(Core): it takes a display's login, keeps its listen
connection and calls the queue numbers it is handed there.

Start:  python3 stubs/server/queue_server.py --port 0 --password 123
        (--port 0 picks a free port; the first line printed is "PORT <n>"). Point the app's
        client/ipaddress at 127.0.0.1 and client/tcpport at <n>.
Each line on standard input, "<queue number> [terminal label] [counter name]", is called on every
display logged in. It prints "LOGIN <user> ok|refused" and "LISTEN <user>" as displays come.

Frames (OnceServiceCore, Chattext): lines "TX <text>", "CD <command>", "FR <user>", ... ended by
".", a batch ended by "..". A login (CD 5) sends TX = md5 of the password: a reply with a text
logs the display in, an empty text refuses it. The listen connection (CD 101, "/version x") stays
open and gets "/call" frames: MD 1, SZ n and the PHP-serialised call in BF lines (Base64, 60 bytes
each). Other requests are answered "TX ok" with their command.
"""
import argparse
import base64
import hashlib
import socketserver
import sys
import threading

lock = threading.Lock()
logged_in = set()
listeners = []


def say(text):
    with lock:
        print(text, flush=True)


def read_batch(sock):
    """The frames of one batch as dicts of their two-letter keys; None when the client is gone."""
    data = b''
    while not data.endswith(b'..\r\n'):
        chunk = sock.recv(4096)
        if not chunk:
            return None
        data += chunk
    frames, frame = [], {}
    for line in data.decode('latin-1').split('\r\n'):
        if line in ('.', '..'):
            if frame:
                frames.append(frame)
            frame = {}
        elif len(line) >= 2:
            frame[line[:2]] = line[3:]
    return frames


def frame(text, cmd, payload=None):
    out = 'TX %s\r\nCD %d\r\n' % (text, cmd)
    if payload is not None:
        out += 'MD 1\r\nSZ %d\r\n' % len(payload)
        out += ''.join('BF %s\r\n' % base64.b64encode(payload[i:i + 60]).decode()
                       for i in range(0, len(payload), 60))
    return (out + '.\r\n').encode('latin-1')


def php(values):
    """PHP serialize() of a list of dicts of strings, as the server pushes a call."""
    def s(v):
        return 's:%d:"%s";' % (len(v.encode()), v)
    return 'a:%d:{%s}' % (len(values), ''.join(
        'i:%d;a:%d:{%s}' % (i, len(d), ''.join(s(k) + s(v) for k, v in d.items())) for i, d in enumerate(values)))


class Client(socketserver.BaseRequestHandler):
    def handle(self):
        while True:
            frames = read_batch(self.request)
            if frames is None:
                return
            for f in frames:
                user, cmd = f.get('FR', ''), int(f.get('CD') or 0)
                if cmd == 5:
                    ok = f.get('TX') == self.server.password_hash
                    with lock:
                        (logged_in.add if ok else logged_in.discard)(user)
                    say('LOGIN %s %s' % (user, 'ok' if ok else 'refused'))
                    self.request.sendall(frame('ok' if ok else '', 5) + b'..\r\n')
                elif cmd == 101:
                    with lock:
                        if user not in logged_in:
                            return
                        listeners.append(self.request)
                    say('LISTEN %s' % user)
                elif 'TX' in f:
                    self.request.sendall(frame('ok', cmd) + b'..\r\n')


def call(line):
    if not line.split():
        return
    number, label, counter = (line.split() + ['', ''])[:3]
    payload = php([{'queue_num': number, 'terminal_label': label, 'kaunter_name': counter}]).encode()
    with lock:
        for sock in list(listeners):
            try:
                sock.sendall(frame('/call', 8, payload) + b'..\r\n')
            except OSError:
                listeners.remove(sock)


def main():
    ap = argparse.ArgumentParser(description='stand-in for the signage queue server')
    ap.add_argument('--port', type=int, default=0)
    ap.add_argument('--password', default='123')
    args = ap.parse_args()
    server = socketserver.ThreadingTCPServer(('127.0.0.1', args.port), Client)
    server.daemon_threads = True
    server.password_hash = hashlib.md5(args.password.encode()).hexdigest()
    say('PORT %d' % server.server_address[1])
    threading.Thread(target=lambda: [call(line) for line in sys.stdin], daemon=True).start()
    server.serve_forever()


if __name__ == '__main__':
    main()
