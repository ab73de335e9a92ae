# Stands in for the app's own server (not here): clinic doctors, appointments, SMS templates and notices.
# The stand-in sends no SMS: a notice is recorded for each patient it was meant for.
import time

from server import SC, page, now

SCHEMA = '''
CREATE TABLE IF NOT EXISTS doctors (docid INTEGER PRIMARY KEY, venueid INTEGER, name TEXT, title TEXT DEFAULT 'Dr',
    qualification TEXT DEFAULT '', expertise TEXT DEFAULT '', subclinic TEXT DEFAULT '', room_label TEXT DEFAULT '',
    profile_url TEXT DEFAULT '', availability TEXT DEFAULT '', online TEXT DEFAULT 'Offline',
    time_format INTEGER DEFAULT 0, am_time_string TEXT DEFAULT 'AM', pm_time_string TEXT DEFAULT 'PM');
CREATE TABLE IF NOT EXISTS doctor_assign (profile_id TEXT, venueid INTEGER, docid INTEGER,
    PRIMARY KEY (profile_id, venueid, docid));
CREATE TABLE IF NOT EXISTS appointments (id INTEGER PRIMARY KEY, venueid INTEGER, docid INTEGER, user_id TEXT,
    idno TEXT DEFAULT '', patient_name TEXT, patient_pri_phone TEXT DEFAULT '', patient_sec_phone TEXT DEFAULT '',
    appt_date TEXT, appt_time TEXT DEFAULT '', appt_status TEXT DEFAULT 'ACCEPTED', msg_txt TEXT DEFAULT '',
    notify_id INTEGER DEFAULT 0, created TEXT);
CREATE TABLE IF NOT EXISTS sms_templates (id INTEGER PRIMARY KEY, venueid INTEGER, user_id TEXT, name TEXT,
    template_desc TEXT DEFAULT '', category TEXT DEFAULT '', backgnd_url TEXT DEFAULT '', created TEXT);
CREATE TABLE IF NOT EXISTS notices (id INTEGER PRIMARY KEY, appointment_id INTEGER, venueid INTEGER, user_id TEXT,
    message TEXT, created TEXT);
'''


def unserialize(data):
    """PHP's unserialize() for what the app's MixedArray payloads hold: N, b, i, d, s (length in UTF-8
    bytes) and a (arrays, returned as dicts)."""
    raw, pos = data.encode(), 0

    def until(end):
        nonlocal pos
        at = raw.index(end, pos)
        text, pos = raw[pos:at].decode(), at + 1
        return text

    def value():
        nonlocal pos
        kind, pos = chr(raw[pos]), pos + 2  # the type letter and ':' (or "N;")
        if kind == 'N':
            return None
        if kind in 'bi':
            return int(until(b';'))
        if kind == 'd':
            return float(until(b';'))
        if kind == 's':
            size = int(until(b':'))
            text, pos = raw[pos + 1:pos + 1 + size].decode(), pos + size + 3  # "text";
            return text
        if kind == 'a':
            count, items = int(until(b':')), {}
            pos += 1  # {
            for _ in range(count):
                key = value()
                items[key] = value()
            pos += 1  # }
            return items
        raise ValueError('not a PHP serialised value: ' + kind)

    return value()


def doctors(req, where, args=(), day=None):
    """Doctors as the clinic screens read them, with the caller's assignment and the day's appointments."""
    day = day or time.strftime('%Y-%m-%d')
    rows = req.rows('SELECT d.*, d.docid AS id, d.docid AS userid, d.expertise AS expert, d.profile_url AS doclink, '
                    'v.name AS venue_name, (SELECT COUNT(*) FROM appointments a WHERE a.docid = d.docid AND '
                    "a.appt_date = ? AND a.appt_status = 'ACCEPTED') AS appt_count, (SELECT COUNT(*) FROM doctor_assign "
                    'x WHERE x.docid = d.docid AND x.profile_id = ?) AS mine FROM doctors d '
                    'LEFT JOIN venues v ON v.venueid = d.venueid ' + where, (day, req.get('userid')) + tuple(args))
    for row in rows:
        row.update(onlineStatus=row['availability'], appoint_count=row['appt_count'], queue_count=0)
        if row.pop('mine'):
            row['assigned'] = 1
    return rows


def venue_doctors(req):
    return page(doctors(req, 'WHERE d.venueid = ? ORDER BY d.docid', (req.get('venueid'),), req.get('local_date')), req)


def search_doctors(req):
    like = '%' + req.get('txt') + '%'
    return doctors(req, 'WHERE (d.venueid = ? OR ? = \'\') AND (d.name LIKE ? OR d.subclinic LIKE ? OR '
                   'd.expertise LIKE ? OR d.qualification LIKE ?) ORDER BY d.name',
                   (req.get('venueid'), req.get('venueid'), like, like, like, like))


def assigned_doctors(req):
    return page(doctors(req, 'JOIN doctor_assign x ON x.docid = d.docid WHERE x.profile_id = ? AND x.venueid = ? '
                        'ORDER BY d.docid', (req.get('userid'), req.get('venueid'))), req)


def assign_doctor(req):
    args = (req.get('profile_id'), req.get('venueid'), req.get('docid'))
    if req.get('type') == '1':
        req.db.execute('INSERT OR IGNORE INTO doctor_assign VALUES (?, ?, ?)', args)
        return doctors(req, 'WHERE d.docid = ?', (req.get('docid'),))
    req.db.execute('DELETE FROM doctor_assign WHERE profile_id = ? AND venueid = ? AND docid = ?', args)
    return [{'docid': req.get('docid'), 'removed': 1}]


def book(req):
    """165: appdate comes as the screen shows it, dd/MM/yyyy h:mm AM."""
    doctor = req.rows('SELECT docid FROM doctors WHERE docid = ? AND venueid = ?',
                      (req.get('docid'), req.get('venueid')))
    try:
        day, clock = req.get('appdate').split(' ', 1)
        appt_date = time.strftime('%Y-%m-%d', time.strptime(day, '%d/%m/%Y'))
    except ValueError:
        return []
    if not doctor:
        return []
    user = req.rows('SELECT nickname, user_login FROM users WHERE id = ?', (req.get('userid'),))
    name = user[0]['nickname'] or user[0]['user_login'] if user else req.get('userid')
    cur = req.db.execute('INSERT INTO appointments (venueid, docid, user_id, idno, patient_name, appt_date, appt_time, '
                         'msg_txt, notify_id, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
                         (req.get('venueid'), req.get('docid'), req.get('userid'), req.get('id'), name, appt_date,
                          clock, req.get('apptext'), req.int('notify_id'), now()))
    return [{'id': cur.lastrowid, 'docid': req.get('docid'), 'appt_date': appt_date, 'time': clock}]


def appointment_days(req):
    rows = req.rows('SELECT appt_date, COUNT(*) AS total FROM appointments WHERE venueid = ? AND docid = ? AND '
                    "appt_date >= ? AND appt_status = 'ACCEPTED' GROUP BY appt_date ORDER BY appt_date",
                    (req.get('venueid'), req.get('docid'), req.get('date')))
    return [dict(row, id=n + 1) for n, row in enumerate(rows)]


def appointments(req):
    rows = req.rows('SELECT a.*, a.id AS syncid, a.appt_time AS time, u.profile_url FROM appointments a '
                    'LEFT JOIN users u ON u.id = a.user_id WHERE a.venueid = ? AND a.docid = ? AND a.appt_date = ? '
                    'AND a.appt_status = ? ORDER BY a.appt_time, a.id',
                    (req.get('venueid'), req.get('docid'), req.get('date'), req.get('appt_status') or 'ACCEPTED'))
    for row in rows:
        row.update(action_id=0, queueno='', queue_date='', queue_status='', alias='', alias_num='',
                   cons=[{'action_id': 1, 'time': n['created'], 'msg_txt': n['message']} for n in req.rows(
                       'SELECT created, message FROM notices WHERE appointment_id = ? ORDER BY id', (row['id'],))])
    return page(rows, req)


def meta_action(req):
    """7000: the PHP-serialised meta_data names its cmd; 2006 lists the venue's doctors with their
    appointments on verify_date, 2004 sends a message to the marked patients (appointment ids)."""
    meta = unserialize(req.get('meta_data'))
    if meta.get('cmd') == 2006:
        rows = doctors(req, 'WHERE d.venueid = ? ORDER BY d.docid', (meta.get('venueid'),), meta.get('verify_date'))
        return [dict(row, cmd=2006, set_marker=0, verify_status=0) for row in rows]
    if meta.get('cmd') == 2004:
        sent = 0
        for syncid in (meta.get('users') or {}).values():
            if req.rows('SELECT 1 FROM appointments WHERE id = ? AND venueid = ?', (syncid, meta.get('venueid'))):
                req.db.execute('INSERT INTO notices (appointment_id, venueid, user_id, message, created) '
                               'VALUES (?, ?, ?, ?, ?)', (syncid, meta.get('venueid'), meta.get('userid'),
                                                          meta.get('message'), now()))
                sent += 1
        return [{'cmd': 2004, 'sent': sent}]
    return []


def templates(req):
    rows = req.rows('SELECT t.*, t.name AS template_name, t.template_desc AS template_text, u.nickname '
                    'FROM sms_templates t LEFT JOIN users u ON u.id = t.user_id WHERE t.venueid = ? ORDER BY t.id DESC',
                    (req.get('venueid'),))
    return page(rows, req)


def save_template(req):
    values = (req.get('template_name'), req.get('template_detail'), req.get('category'))
    if req.get('id') not in ('', '0'):
        req.db.execute('UPDATE sms_templates SET name = ?, template_desc = ?, category = ? '
                       'WHERE id = ? AND venueid = ?', values + (req.get('id'), req.get('venueid')))
        return [{'id': req.get('id')}]
    cur = req.db.execute('INSERT INTO sms_templates (name, template_desc, category, venueid, user_id, created) '
                         'VALUES (?, ?, ?, ?, ?, ?)', values + (req.get('venueid'), req.get('userid'), now()))
    return [{'id': cur.lastrowid}]


ROUTES = {
    (SC, '100'): venue_doctors,
    (SC, '172'): venue_doctors,
    (SC, '148'): search_doctors,
    (SC, '171'): assigned_doctors,
    (SC, '174'): assign_doctor,
    (SC, '165'): book,
    (SC, '169'): appointment_days,
    (SC, '170'): appointments,
    (SC, '7000'): meta_action,
    (SC, '7001'): templates,
    (SC, '118'): templates,
    (SC, '119'): save_template,
}
