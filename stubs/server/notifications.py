# Stands in for the app's own server (not here): each user's notifications, their read state and the answers to them.
import profiles
from server import SC, AF, page, now

SCHEMA = '''
CREATE TABLE IF NOT EXISTS notifications (id INTEGER PRIMARY KEY, user_id TEXT, notify_type INTEGER,
    identity TEXT DEFAULT '', action TEXT DEFAULT '', action_text TEXT DEFAULT '', action_id INTEGER DEFAULT 0,
    info TEXT DEFAULT '', linkid TEXT DEFAULT '', venueid TEXT DEFAULT '', notes TEXT DEFAULT '',
    status INTEGER DEFAULT 0, created TEXT);
'''


def notify(req, user_id, notify_type, identity, action, venueid='', info=''):
    """Leaves a notification for user_id about what identity (a user) did."""
    req.db.execute('INSERT INTO notifications (user_id, notify_type, identity, action, venueid, info, created) '
                   'VALUES (?, ?, ?, ?, ?, ?, ?)', (user_id, notify_type, identity, action, venueid, info, now()))


def notification_row(req, n):
    row = {k: v for k, v in n.items() if v != '' or k in ('identity', 'action', 'info', 'action_text')}
    row.update(notify_id=n['id'], idd=n['id'], lapse=profiles.lapse(n['created']))
    who = profiles.user_fields(req, n['identity'])
    row.update(nickname=who['nickname'], profile_url=who['profile_url'])
    venue = req.rows('SELECT name, url_link FROM venues WHERE venueid = ?', (n['venueid'],)) if n['venueid'] else []
    if venue:
        row.update(cafe_name=venue[0]['name'], cafe_url_link=venue[0]['url_link'])
    return row


def listing(req):
    """38: the caller's notifications, newest first; 166: one of them (idd). Listed ones count as read."""
    uid = req.get('userid')
    if req.get('id') == '166':
        found = req.rows('SELECT * FROM notifications WHERE user_id = ? AND id = ?', (uid, req.get('idd')))
    else:
        found = page(req.rows('SELECT * FROM notifications WHERE user_id = ? ORDER BY id DESC', (uid,)), req,
                     cursor='idd')
    req.db.executemany('UPDATE notifications SET status = 1 WHERE id = ?', [(n['id'],) for n in found])
    return [notification_row(req, n) for n in found]


def answer(req):
    """86 and 39: the caller acts on a notification; the request it stands for is granted or dropped."""
    uid, action = req.get('userid'), req.int('action_id')
    found = req.rows('SELECT * FROM notifications WHERE id = ? AND user_id = ?', (req.get('notify_id'), uid))
    if not found:
        return []
    n = found[0]
    req.db.execute('UPDATE notifications SET action_id = ?, status = 1 WHERE id = ?', (action, n['id']))
    kind, who = n['notify_type'], n['identity']
    if kind == 400 and action == 2:
        req.db.execute('UPDATE follows SET requested = 0 WHERE follower_id = ? AND profile_id = ?', (who, uid))
        notify(req, who, 51, uid, 'accepted your follow request')
    elif kind == 400 and action == 3 or kind == 401 and action == 1:
        follower, followed = (who, uid) if kind == 400 else (uid, who)
        req.db.execute('DELETE FROM follows WHERE follower_id = ? AND profile_id = ? AND requested = 1',
                       (follower, followed))
    elif kind in (100, 104) and action in (1, 2, 3):
        status = {1: 2 if kind == 100 else 4, 2: 0, 3: 3}[action]
        req.db.execute('UPDATE venue_members SET member_status = ? WHERE venueid = ? AND user_id = ?',
                       (status, n['venueid'], who))
    return [{'action_id': action, 'notify_type': kind}]


ROUTES = {
    (AF, '38'): listing,
    (AF, '166'): listing,
    (SC, '86'): answer,
    (SC, '39'): answer,
}
