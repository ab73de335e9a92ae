# Stands in for the app's own server (not here): accounts, sign-in, devices, settings state and the EULA.
# Activation and purchases always answer unpaid: activate 0, no key, no purchase recorded as paid.
import hashlib
import secrets

from server import SC, AF, now

SCHEMA = '''
CREATE TABLE IF NOT EXISTS users (id INTEGER PRIMARY KEY, user_login TEXT UNIQUE, email TEXT, fb_id TEXT,
    nickname TEXT, pass_hash TEXT, user_motto TEXT DEFAULT '', profile_url TEXT DEFAULT '',
    user_url TEXT DEFAULT '', user_mode INTEGER DEFAULT 0, user_level INTEGER DEFAULT 0, created TEXT);
CREATE TABLE IF NOT EXISTS devices (deviceid TEXT PRIMARY KEY, regid TEXT, userid TEXT, app TEXT, version TEXT,
    version_name TEXT, os TEXT, dev_model TEXT, screen TEXT, updated TEXT);
CREATE TABLE IF NOT EXISTS login_sessions (token TEXT PRIMARY KEY, user_id TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS outbox (id INTEGER PRIMARY KEY, to_addr TEXT, subject TEXT, body TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS payment_refs (user_id TEXT PRIMARY KEY, payref TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS rewards (id INTEGER PRIMARY KEY, user_id TEXT, reward_code TEXT, reward TEXT,
    reward_desc TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS purchase_requests (id INTEGER PRIMARY KEY, user_id TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS eula (id INTEGER PRIMARY KEY, appid TEXT, subject TEXT, content TEXT);
'''


def hash_password(password):
    return hashlib.sha256(password.encode()).hexdigest()


def user_by(req, where, value):
    found = req.rows('SELECT * FROM users WHERE ' + where + ' = ?', (value,))
    return found[0] if found else None


def mail(req, to_addr, subject, body):
    """The stand-in sends no mail: it keeps what would have gone out."""
    req.db.execute('INSERT INTO outbox (to_addr, subject, body, created) VALUES (?, ?, ?, ?)',
                   (to_addr, subject, body, now()))


def sign_in(req):
    login = req.get('user_name')
    user = user_by(req, 'user_login', login) or (user_by(req, 'email', login) if login else None)
    if user and user['pass_hash'] == hash_password(req.get('pass_word')):
        return [{'ID': str(user['id']), 'access': 'OK'}]
    return [{'access': 'FAIL'}]


def look_up(req):
    """45 (look-up) and 145 (recovery) send the same parameters; a found e-mail gets a reminder mail."""
    user = None
    if req.get('fb_id'):
        user = user_by(req, 'fb_id', req.get('fb_id'))
    elif req.get('email'):
        user = user_by(req, 'email', req.get('email')) or user_by(req, 'user_login', req.get('email'))
    if user is None:
        return [{'user_id': '', 'user_name': free_login(req, req.get('email').split('@')[0])}]
    if user['email']:
        mail(req, user['email'], 'Your login id', 'Your login id is %s. Use Forget Password on the sign-in '
             'page to set a new password.' % user['user_login'])
    return [{'user_id': str(user['id']), 'user_name': user['user_login']}]


def free_login(req, wanted):
    wanted = ''.join(c for c in wanted if c.isalnum() or c in '._-') or 'user'
    login, n = wanted, 1
    while user_by(req, 'user_login', login):
        n += 1
        login = '%s%d' % (wanted, n)
    return login


def create(req):
    login = req.get('user_name').strip()
    if not login or user_by(req, 'user_login', login):
        suggestion = free_login(req, login)
        return [{'user_id': '', 'user_name': suggestion,
                 'title': 'loginid %s already exists, %s is free.' % (login, suggestion)}]
    password = secrets.token_hex(4)
    cur = req.db.execute('INSERT INTO users (user_login, email, fb_id, nickname, pass_hash, created) '
                         'VALUES (?, ?, ?, ?, ?, ?)', (login, req.get('email'), req.get('fb_id'),
                                                       req.get('name') or login, hash_password(password), now()))
    if req.get('email'):
        mail(req, req.get('email'), 'Your login details', 'loginid: %s\npassword: %s' % (login, password))
    return [{'user_id': str(cur.lastrowid), 'user_name': login, 'title': 'Welcome ' + (req.get('name') or login)}]


def profile_picture(req):
    upload = req.files.get('uploadedfile')
    if upload is None:
        return []
    url = req.store_file(upload[1], upload[0])
    # UserProfileActivity sends user_id, LoginProcedure and MyProfileActivity userid.
    req.db.execute('UPDATE users SET profile_url = ? WHERE id = ?', (url, req.get('userid') or req.get('user_id')))
    return [{'filename': url.rsplit('/', 1)[1], 'profile_url': url}]


def register_device(req):
    req.db.execute('INSERT OR REPLACE INTO devices (deviceid, regid, userid, app, version, version_name, os, '
                   'dev_model, screen, updated) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
                   (req.get('deviceid'), req.get('regId'), req.get('userid'), req.get('app'), req.get('version'),
                    req.get('version_name'), req.get('os'), req.get('dev_model'), req.get('screen'), now()))
    row = {'STATUS': 'OK', 'activate': 0, 'inappid': '', 'point_value_section': 'point_val'}
    user = user_by(req, 'id', req.get('userid'))
    if user:
        row.update(nickname=user['nickname'], profile_url=user['profile_url'], user_email=user['email'],
                   user_level=user['user_level'], user_mode=user['user_mode'], user_motto=user['user_motto'],
                   user_url=user['user_url'])
    return [row]


def login_session(req):
    token = secrets.token_urlsafe(16)
    req.db.execute('INSERT INTO login_sessions VALUES (?, ?, ?)', (token, req.get('user_id'), now()))
    return [{'login_session': token}]


def settings_state(req):
    user = user_by(req, 'id', req.get('userid'))
    return [{'activate': 0, 'point_value_section': 'point_val', 'user_mode': user['user_mode'] if user else 0}]


def user_mode(req):
    mode = 1 if req.int('user_mode') == 1 else 0
    req.db.execute('UPDATE users SET user_mode = ? WHERE id = ?', (mode, req.get('userid')))
    return [{'user_mode': mode}]


def payment_reference(req):
    uid = req.get('userid')
    found = req.rows('SELECT payref FROM payment_refs WHERE user_id = ?', (uid,))
    payref = found[0]['payref'] if found else 'WS%s-%s' % (uid, secrets.token_hex(3).upper())
    if not found:
        req.db.execute('INSERT INTO payment_refs VALUES (?, ?, ?)', (uid, payref, now()))
    return [{'payref': payref, 'paynote': 'Quote %s with the payment. Activation is done by hand after the '
                                          'payment is checked.' % payref}]


def reward(req):
    """Keeps the reward asked for; points feed the ads removal, so the stand-in credits none."""
    req.db.execute('INSERT INTO rewards (user_id, reward_code, reward, reward_desc, created) VALUES (?, ?, ?, ?, ?)',
                   (req.get('userid'), req.get('reward_code'), req.get('reward'), req.get('reward_desc'), now()))
    return [{'reward_balance': 0, 'point_value_section': 'point_val'}]


def yearly_purchase(req):
    """A purchase is never recorded as paid here: the request is kept, nothing is granted."""
    req.db.execute('INSERT INTO purchase_requests (user_id, created) VALUES (?, ?)', (req.get('user_id'), now()))
    return [{'saved': 0}]


def eula(req):
    return req.rows('SELECT subject, content FROM eula WHERE appid = ? ORDER BY id', (req.get('appid'),))


ROUTES = {
    (SC, '44'): sign_in,
    (SC, '45'): look_up,
    (SC, '46'): create,
    (SC, '7'): profile_picture,
    (SC, '1000'): register_device,
    (AF, '1000'): register_device,
    (AF, '306'): login_session,
    (AF, '68'): settings_state,
    (SC, '84'): user_mode,
    (SC, '91'): payment_reference,
    (SC, '149'): reward,
    (AF, '20002'): yearly_purchase,
    (AF, '20006'): eula,
}
