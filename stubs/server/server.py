#!/usr/bin/env python3
"""Stands in for the app's own server (not here): HTTP on 127.0.0.1, SQLite tables, one module per area.

Start:  python3 stubs/server/server.py --port 0 --db /tmp/standin.db
        (--port 0 picks a free port; the first line printed is "PORT <n>").
Point the app at it with the DatabaseHandler meta data server/main_svr, solat_svr, nearby_svr and
download_svr = http://127.0.0.1:<n>/ (DatabaseHandler.update_solat_svr).

Each area module beside this file declares SCHEMA (CREATE TABLE IF NOT EXISTS ...) and ROUTES, a dict
from (path, call id) to a handler. The call id is the request's function_id on the sc_functions.php
paths and its id elsewhere (None for paths that take no id); the login calls send no function_id and
are told apart by the parameters that arrive. A handler takes a Request and returns a list of rows
(sent as a JSON array, the app's usual reply), a dict (a JSON object), bytes (a file) or a str; it
raises LookupError for a file or row it does not have (answered 404 not found).
"""
import argparse
import email.parser
import email.policy
import importlib
import json
import math
import os
import sqlite3
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

sys.modules.setdefault('server', sys.modules[__name__])  # the area modules import this file as "server"

HERE = os.path.dirname(os.path.abspath(__file__))
SC = 'apps/sc_functions.php'
CAFE = 'cafe/sc_functions.php'
AF = 'actif_functions.php'

ROUTES = {}
LOCK = threading.Lock()


class Request:
    def __init__(self, path, params, files, db, base, files_dir):
        self.path = path
        self.params = params
        self.files = files
        self.db = db
        self.base = base
        self.files_dir = files_dir

    def get(self, name, default=''):
        return self.params.get(name, default)

    def num(self, name, default=0.0):
        try:
            return float(self.params.get(name, default))
        except ValueError:
            return default

    def int(self, name, default=0):
        try:
            return int(float(self.params.get(name, default)))
        except ValueError:
            return default

    def store_file(self, data, filename):
        """Keeps an uploaded file and returns the URL the app reads it back from."""
        name = uuid.uuid4().hex + os.path.splitext(os.path.basename(filename))[1]
        with open(os.path.join(self.files_dir, name), 'wb') as f:
            f.write(data)
        return self.base + 'files/' + name

    def rows(self, sql, args=()):
        return [dict(r) for r in self.db.execute(sql, args)]


def now():
    return time.strftime('%Y-%m-%d %H:%M:%S')


def page(rows, req, key='id', cursor='id'):
    """Pages a list the way genericScroller asks: mode 0 fresh, 1 rows before the cursor row (newer,
    at the top), 2 rows after it (older, at the bottom); the cursor is the last row's key."""
    mode = req.int('mode')
    last = req.get(cursor)
    if mode in (1, 2) and last not in ('', '0'):
        keys = [str(r.get(key)) for r in rows]
        if last in keys:
            at = keys.index(last)
            rows = rows[:at] if mode == 1 else rows[at + 1:]
    return rows[:20]


def distance_km(lat1, lng1, lat2, lng2):
    """Great-circle (haversine) distance in kilometres."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371.0 * 2 * math.asin(math.sqrt(min(1.0, a)))


def call_id(path, params):
    if path.endswith('sc_functions.php'):
        if 'function_id' in params:
            return params['function_id']
        if 'pass_word' in params:
            return '44'
        if 'name' in params:
            return '46'
        if 'email' in params or 'fb_id' in params:
            return '45'
        return None
    return params.get('id')


def parse_body(headers, body):
    kind = headers.get('Content-Type', '')
    if kind.startswith('multipart/form-data'):
        # The boundary is quoted again: the app's "*****" is otherwise read as an RFC 2231 parameter.
        boundary = kind.split('boundary=', 1)[-1].split(';')[0].strip().strip('"')
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b'Content-Type: multipart/form-data; boundary="' + boundary.encode() + b'"\r\n\r\n' + body)
        params, files = {}, {}
        for part in msg.iter_parts():
            name = part.get_param('name', header='content-disposition')
            filename = part.get_param('filename', header='content-disposition')
            data = part.get_payload(decode=True) or b''
            if filename is not None:
                files[name] = (filename, data)
            else:
                params[name] = data.decode('utf-8', 'replace')
        return params, files
    return dict(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True)), {}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.handle_call(b'')

    def do_POST(self):
        self.handle_call(self.rfile.read(int(self.headers.get('Content-Length') or 0)))

    def handle_call(self, body):
        parts = urlsplit(self.path)
        path = '/'.join(p for p in unquote(parts.path).split('/') if p)
        if path.startswith('files/'):
            return self.send_file(path[len('files/'):])
        params = dict(parse_qsl(parts.query, keep_blank_values=True))
        form, files = parse_body(self.headers, body)
        params.update(form)
        cid = call_id(path, params)
        handler = ROUTES.get((path, cid)) or ROUTES.get((path, None))
        if handler is None:
            self.log_message('no such call: %s id %s', path, cid)
            return self.reply(404, 'application/json', b'{"error":"no such call"}')
        server = self.server
        with LOCK:
            req = Request(path, params, files, server.db, server.base, server.files_dir)
            try:
                result = handler(req)
                server.db.commit()
            except LookupError:
                server.db.rollback()
                return self.reply(404, 'text/plain', b'not found')
            except Exception:
                server.db.rollback()
                raise
        if isinstance(result, bytes):
            return self.reply(200, 'application/octet-stream', result)
        if isinstance(result, str):
            return self.reply(200, 'text/plain; charset=utf-8', result.encode())
        body = json.dumps(result if result is not None else [], ensure_ascii=False).encode()
        self.reply(200, 'application/json; charset=utf-8', body)

    def send_file(self, name):
        full = os.path.join(self.server.files_dir, os.path.basename(name))
        if not os.path.isfile(full):
            return self.reply(404, 'text/plain', b'not found')
        with open(full, 'rb') as f:
            self.reply(200, 'application/octet-stream', f.read())

    def reply(self, status, kind, data):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write('standin: ' + (fmt % args) + '\n')


def load_areas(db):
    sys.path.insert(0, HERE)
    for name in sorted(os.listdir(HERE)):
        if not name.endswith('.py') or name == 'server.py':
            continue
        module = importlib.import_module(name[:-3])
        if hasattr(module, 'ROUTES'):
            db.executescript(getattr(module, 'SCHEMA', ''))
            ROUTES.update(module.ROUTES)
    db.commit()


def main():
    ap = argparse.ArgumentParser(description='stand-in for the app server')
    ap.add_argument('--port', type=int, default=0)
    ap.add_argument('--db', required=True)
    args = ap.parse_args()
    db = sqlite3.connect(args.db, check_same_thread=False)
    db.row_factory = sqlite3.Row
    load_areas(db)
    httpd = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    httpd.db = db
    httpd.base = 'http://127.0.0.1:%d/' % httpd.server_address[1]
    httpd.files_dir = os.path.join(os.path.dirname(os.path.abspath(args.db)), 'files')
    os.makedirs(httpd.files_dir, exist_ok=True)
    print('PORT %d' % httpd.server_address[1], flush=True)
    httpd.serve_forever()


if __name__ == '__main__':
    main()
