# Stands in for the app's own server (not here): posts with their pictures, likes, comments and saved posts.
import profiles
from server import SC, AF, page, distance_km, now

SCHEMA = '''
CREATE TABLE IF NOT EXISTS posts (post_ID INTEGER PRIMARY KEY, user_id TEXT, venueid TEXT DEFAULT '',
    eventid TEXT DEFAULT '', menuid TEXT DEFAULT '', target_id TEXT DEFAULT '', post_title TEXT DEFAULT '',
    post_content TEXT DEFAULT '', url_link TEXT DEFAULT '', post_locality TEXT DEFAULT '', lat REAL, lng REAL,
    rate INTEGER DEFAULT 0, created TEXT);
CREATE TABLE IF NOT EXISTS likes (id INTEGER PRIMARY KEY, post_ID INTEGER, user_id TEXT, created TEXT,
    UNIQUE (post_ID, user_id));
CREATE TABLE IF NOT EXISTS comments (comment_ID INTEGER PRIMARY KEY, post_ID INTEGER, user_id TEXT,
    comment_content TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS saved_posts (user_id TEXT, post_ID INTEGER, created TEXT, PRIMARY KEY (user_id, post_ID));
CREATE TABLE IF NOT EXISTS seen_posts (user_id TEXT, post_ID INTEGER, PRIMARY KEY (user_id, post_ID));
'''


def venue_fields(req, venueid):
    """The venue a row is linked to, as the post and event rows carry it (cafe_*, vlat, vlng, distance)."""
    found = req.rows('SELECT * FROM venues WHERE venueid = ?', (venueid,)) if venueid else []
    if not found:
        return {}
    v = found[0]
    near = req.get('lat') and req.get('lng')
    return {'venueid': str(v['venueid']), 'cafe_name': v['name'], 'cafe_url_link': v['url_link'],
            'cafe_locality': v['locality'], 'cafe_city': v['city'], 'vlat': v['lat'], 'vlng': v['lng'],
            'venue_status': v['venue_status'], 'venue_type_id': v['venue_type'],
            'distance': round(distance_km(req.num('lat'), req.num('lng'), v['lat'], v['lng']), 3) if near else 0}


def post_row(req, p):
    """A post as the app's lists and headers read it, with its counts and what it is to the caller."""
    uid = req.get('userid')
    row = dict(p)
    row.update(profiles.user_fields(req, p['user_id']))
    row.update(id=p['post_ID'], userid=p['user_id'], lapse=profiles.lapse(p['created']),
               likes=profiles.count(req, 'SELECT COUNT(*) FROM likes WHERE post_ID = ?', p['post_ID']),
               islike=bool(req.rows('SELECT 1 FROM likes WHERE post_ID = ? AND user_id = ?', (p['post_ID'], uid))),
               count=profiles.count(req, 'SELECT COUNT(*) FROM comments WHERE post_ID = ?', p['post_ID']),
               cafe=0, event=0, menu=0, target_nickname='', target_url='', target_user_login='')
    if p['target_id'] not in ('', '1', '2'):
        target = profiles.user_fields(req, p['target_id'])
        row.update(target_nickname=target['nickname'], target_url=target['profile_url'],
                   target_user_login=target['user_login'])
    venue = venue_fields(req, p['venueid'])
    if venue:
        row.update(venue, cafe=1)
    event = req.rows('SELECT * FROM events WHERE eventid = ?', (p['eventid'],)) if p['eventid'] else []
    if event:
        row.update({k: event[0][k] for k in ('event_name', 'event_desc', 'start_date', 'end_date')},
                   eventid=str(p['eventid']), event=2)
    return row


def post_by_id(req, post_id):
    found = req.rows('SELECT * FROM posts WHERE post_ID = ?', (post_id,))
    return found[0] if found else None


def save_posting(req):
    """20003: a new post from the composer, with its picture when one is uploaded."""
    uid = req.get('userid')
    if not profiles.user_fields(req, uid)['user_login']:
        return []
    upload = req.files.get('uploadedfile')
    url = req.store_file(upload[1], upload[0]) if upload else ''
    cur = req.db.execute(
        'INSERT INTO posts (user_id, venueid, eventid, menuid, target_id, post_title, post_content, url_link, '
        'post_locality, lat, lng, rate, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
        (uid, req.get('venueid'), req.get('eventid'), req.get('menuid'), req.get('target_id'), req.get('comment'),
         req.get('post_content'), url, req.get('post_locality'), req.num('lat'), req.num('lng'), req.int('rate'), now()))
    return [{'post_ID': cur.lastrowid, 'filename': url.rsplit('/', 1)[-1], 'url_link': url}]


def one_post(req):
    """12: one post (with the distance to its venue from lat/lng)."""
    p = post_by_id(req, req.get('post_ID'))
    return [post_row(req, p)] if p else []


def like(req):
    """1: like=1 likes, like=0 takes the like back; answers the post's new count."""
    uid, p = req.get('userid'), post_by_id(req, req.get('post_id'))
    if not uid or p is None:
        return []
    if req.get('like') == '1':
        req.db.execute('INSERT OR IGNORE INTO likes (post_ID, user_id, created) VALUES (?, ?, ?)',
                       (p['post_ID'], uid, now()))
    else:
        req.db.execute('DELETE FROM likes WHERE post_ID = ? AND user_id = ?', (p['post_ID'], uid))
    row = post_row(req, p)
    return [{'post_ID': p['post_ID'], 'islike': row['islike'], 'likes': row['likes']}]


def likers(req):
    """3: who liked a post, latest first."""
    rows = []
    for l in req.rows('SELECT * FROM likes WHERE post_ID = ? ORDER BY id DESC', (req.get('post_ID'),)):
        row = profiles.user_row(req, l['user_id'])
        row.update(id=l['id'], lapse=profiles.lapse(l['created']))
        rows.append(row)
    return page(rows, req)


def comment_row(req, c):
    row = dict(c)
    row.update(profiles.user_fields(req, c['user_id']))
    row['lapse'] = profiles.lapse(c['created'])
    return row


def comments(req):
    """13: a post's comments, newest first, paged by comment_ID."""
    found = req.rows('SELECT * FROM comments WHERE post_ID = ? ORDER BY comment_ID DESC', (req.get('post_ID'),))
    return page([comment_row(req, c) for c in found], req, key='comment_ID', cursor='comment_ID')


def add_comment(req):
    uid, p = req.get('userid'), post_by_id(req, req.get('post_ID'))
    if not uid or p is None or not req.get('comment').strip():
        return []
    cur = req.db.execute('INSERT INTO comments (post_ID, user_id, comment_content, created) VALUES (?, ?, ?, ?)',
                         (p['post_ID'], uid, req.get('comment'), now()))
    return [comment_row(req, req.rows('SELECT * FROM comments WHERE comment_ID = ?', (cur.lastrowid,))[0])]


def delete_comments(req):
    """21: the comments numbered 0..count-1 in the request."""
    ids = [req.get(str(i)) for i in range(req.int('count')) if req.get(str(i))]
    req.db.executemany('DELETE FROM comments WHERE comment_ID = ?', [(i,) for i in ids])
    return [{'comment_ID': i, 'selected': 1} for i in ids]


def delete_post(req):
    """8: the poster deletes a post; user "1", whom the app offers Delete on any post, deletes any."""
    p = post_by_id(req, req.get('post_id'))
    if p is None or req.get('userid') not in (p['user_id'], '1'):
        return []
    for table in ('posts', 'likes', 'comments', 'saved_posts', 'seen_posts'):
        req.db.execute('DELETE FROM %s WHERE post_ID = ?' % table, (p['post_ID'],))
    return [{'post_ID': p['post_ID']}]


def edit_post(req):
    p = post_by_id(req, req.get('post_id'))
    if p is None or p['user_id'] != req.get('userid'):
        return []
    req.db.execute('UPDATE posts SET post_title = ?, post_content = ?, target_id = ? WHERE post_ID = ?',
                   (req.get('post_title'), req.get('post_content'), req.get('target_id', p['target_id']), p['post_ID']))
    return [post_row(req, post_by_id(req, p['post_ID']))]


def keep_post(req):
    """101 saves a post for the caller, 103 removes it from the saved ones, 1002 marks it seen."""
    uid, p, fid = req.get('userid'), post_by_id(req, req.get('post_id')), req.get('function_id')
    if not uid or p is None:
        return []
    if fid == '101':
        req.db.execute('INSERT OR IGNORE INTO saved_posts VALUES (?, ?, ?)', (uid, p['post_ID'], now()))
    elif fid == '103':
        req.db.execute('DELETE FROM saved_posts WHERE user_id = ? AND post_ID = ?', (uid, p['post_ID']))
    else:
        req.db.execute('INSERT OR IGNORE INTO seen_posts VALUES (?, ?)', (uid, p['post_ID']))
    return [{'post_ID': p['post_ID'], 'saved': int(bool(req.rows(
        'SELECT 1 FROM saved_posts WHERE user_id = ? AND post_ID = ?', (uid, p['post_ID']))))}]


def venue_posts(req):
    """11: the posts linked to a venue, newest first."""
    found = req.rows('SELECT * FROM posts WHERE venueid = ? ORDER BY post_ID DESC', (req.get('venue_id'),))
    return page([post_row(req, p) for p in found], req)


ROUTES = {
    ('functions.php', '20003'): save_posting,
    (AF, '12'): one_post,
    (AF, '13'): comments,
    (SC, '1'): like,
    (SC, '3'): likers,
    (SC, '8'): delete_post,
    (SC, '9'): edit_post,
    (SC, '11'): venue_posts,
    (SC, '15'): add_comment,
    (SC, '21'): delete_comments,
    (SC, '101'): keep_post,
    (SC, '103'): keep_post,
    (SC, '1002'): keep_post,
}
