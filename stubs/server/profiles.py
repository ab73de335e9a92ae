# Stands in for the app's own server (not here): user profiles, follows between users, per-user lists.
import time

import events
import notifications
import posts
import venues
from server import SC, CAFE, AF, page, now

SCHEMA = '''
CREATE TABLE IF NOT EXISTS follows (id INTEGER PRIMARY KEY, follower_id TEXT, profile_id TEXT,
    requested INTEGER DEFAULT 0, created TEXT, UNIQUE (follower_id, profile_id));
'''


def lapse(created):
    """Seconds since a now() time, as the app shows it ("5m", "2h")."""
    try:
        return max(0, int(time.time() - time.mktime(time.strptime(created, '%Y-%m-%d %H:%M:%S'))))
    except (TypeError, ValueError):
        return 0


def user_fields(req, uid):
    """The user columns the app's rows read, blank for an unknown user."""
    found = req.rows('SELECT * FROM users WHERE id = ?', (uid,)) if str(uid).isdigit() else []
    u = found[0] if found else {}
    return {'user_id': str(uid), 'nickname': u.get('nickname') or u.get('user_login') or '',
            'user_login': u.get('user_login') or '', 'user_motto': u.get('user_motto') or '',
            'profile_url': u.get('profile_url') or '', 'user_mode': u.get('user_mode') or 0,
            'user_level': u.get('user_level') or 0}


def relation(req, viewer, uid):
    found = req.rows('SELECT requested FROM follows WHERE follower_id = ? AND profile_id = ?', (viewer, uid))
    return {'isfollowing': bool(found) and found[0]['requested'] == 0,
            'requested': bool(found) and found[0]['requested'] == 1}


def count(req, sql, *args):
    return req.db.execute(sql, args).fetchone()[0]


def follow_counts(req, uid):
    return {'follower': count(req, 'SELECT COUNT(*) FROM follows WHERE profile_id = ? AND requested = 0', uid),
            'following': count(req, 'SELECT COUNT(*) FROM follows WHERE follower_id = ? AND requested = 0', uid)}


def user_row(req, uid):
    """A user as the lists show it, with what the user is to the caller."""
    row = user_fields(req, uid)
    row.update(relation(req, req.get('userid'), uid))
    return row


def profile(req):
    pid, viewer = req.get('profile_id'), req.get('userid')
    if not req.rows('SELECT id FROM users WHERE id = ?', (pid,)):
        return []
    row = user_row(req, pid)
    row.update(follow_counts(req, pid))
    row.update(profile_backgnd_url='', my_user_level=user_fields(req, viewer)['user_level'],
               posts=count(req, 'SELECT COUNT(*) FROM posts WHERE user_id = ?', pid),
               events=count(req, 'SELECT COUNT(*) FROM events WHERE user_id = ?', pid),
               venues=count(req, 'SELECT COUNT(*) FROM venues WHERE user_id = ?', pid),
               bookmarks=count(req, 'SELECT COUNT(*) FROM bookmarks WHERE user_id = ?', pid),
               ratings=0, reward=0, reward_balance=0)
    return [row]


def set_follow(req, me, pid, want, private):
    """Follows pid (a request when pid is private), or drops the follow or request."""
    if not want:
        req.db.execute('DELETE FROM follows WHERE follower_id = ? AND profile_id = ?', (me, pid))
        return
    if relation(req, me, pid)['isfollowing']:
        return
    req.db.execute('INSERT OR REPLACE INTO follows (follower_id, profile_id, requested, created) VALUES (?, ?, ?, ?)',
                   (me, pid, 1 if private else 0, now()))
    if private:
        notifications.notify(req, pid, 400, me, 'wants to follow you')
        notifications.notify(req, me, 401, pid, 'Your request to follow')
    else:
        notifications.notify(req, pid, 51, me, 'started following you')


def follow(req):
    """19 follows or unfollows; 85 asks to follow a private profile. Both answer the new state."""
    me, pid = req.get('userid'), req.get('profile_id')
    if not me or not pid or me == pid or not req.rows('SELECT id FROM users WHERE id = ?', (pid,)):
        return []
    private = user_fields(req, pid)['user_mode'] == 1
    set_follow(req, me, pid, req.get('follow') == '1', private)
    row = user_row(req, pid)
    row.update(follow_counts(req, pid))
    return [row]


def followers(req):
    """4: who follows profile_id; 5: whom profile_id follows (follow_id is that user)."""
    pid = req.get('profile_id')
    mine, other = ('profile_id', 'follower_id') if req.get('function_id') == '4' else ('follower_id', 'profile_id')
    rows = []
    for f in req.rows('SELECT * FROM follows WHERE %s = ? AND requested = 0 ORDER BY id DESC' % mine, (pid,)):
        row = user_row(req, f[other])
        row.update(id=f['id'], follow_id=f[other], lapse=lapse(f['created']))
        rows.append(row)
    return page(rows, req)


def user_posts(req):
    """The posts a user made or that were posted to the user's wall."""
    pid = req.get('profile_id')
    found = req.rows('SELECT * FROM posts WHERE user_id = ? OR target_id = ? ORDER BY post_ID DESC', (pid, pid))
    return page([posts.post_row(req, p) for p in found], req, cursor='idd')


def saved_posts(req):
    found = req.rows('SELECT p.* FROM posts p JOIN saved_posts s ON s.post_ID = p.post_ID WHERE s.user_id = ? '
                     'ORDER BY p.post_ID DESC', (req.get('profile_id'),))
    return page([posts.post_row(req, p) for p in found], req)


def user_venues(req):
    """23: venues the user bookmarked; 71: venues the user owns."""
    pid = req.get('profile_id')
    if req.get('function_id') == '71':
        found = req.rows('SELECT * FROM venues WHERE user_id = ? ORDER BY venueid DESC', (pid,))
    else:
        found = req.rows('SELECT v.* FROM venues v JOIN bookmarks b ON b.venueid = v.venueid WHERE b.user_id = ? '
                         'ORDER BY v.venueid DESC', (pid,))
    rows = []
    for v in found:
        row = venues.venue_row(req, v)
        row.setdefault('distance', 0)
        row.update(cafe_name=row['name'], cafe_url_link=row['url_link'])
        rows.append(row)
    return page(rows, req)


def user_events(req):
    found = req.rows('SELECT * FROM events WHERE user_id = ? ORDER BY eventid DESC', (req.get('profile_id'),))
    return page([events.event_row(req, e) for e in found], req)


def update_profile(req):
    """A user edits the own nickname and motto."""
    me = req.get('userid')
    if me != req.get('profile_id') or not req.rows('SELECT id FROM users WHERE id = ?', (me,)):
        return []
    req.db.execute('UPDATE users SET nickname = ?, user_motto = ? WHERE id = ?',
                   (req.get('nickname'), req.get('user_motto'), me))
    return [user_fields(req, me)]


def user_level(req):
    """A super user (level 10) sets another user's level."""
    if user_fields(req, req.get('userid'))['user_level'] != 10:
        return [user_fields(req, req.get('profile_id'))]
    req.db.execute('UPDATE users SET user_level = ? WHERE id = ?', (req.int('user_level'), req.get('profile_id')))
    return [user_fields(req, req.get('profile_id'))]


ROUTES = {
    (AF, '18'): profile,
    (SC, '18'): profile,
    (SC, '19'): follow,
    (SC, '85'): follow,
    (CAFE, '85'): follow,
    (SC, '4'): followers,
    (SC, '5'): followers,
    (AF, '2'): user_posts,
    (SC, '102'): saved_posts,
    (SC, '23'): user_venues,
    (SC, '71'): user_venues,
    (SC, '25'): user_events,
    (AF, '35'): update_profile,
    (SC, '58'): user_level,
}
