# Stands in for the app's own server (not here): venues (mosques, cafes, clinics) and the caller's relation to them.
# Nearby lists, bookmarks, follows, memberships, reports, text search, check-in and the home feed.
import base64
import time

import posts
import profiles
from server import SC, CAFE, AF, page, distance_km, now

SCHEMA = '''
CREATE TABLE IF NOT EXISTS venues (venueid INTEGER PRIMARY KEY, user_id TEXT, name TEXT, venue_desc TEXT DEFAULT '',
    city TEXT DEFAULT '', locality TEXT DEFAULT '', country_code TEXT DEFAULT 'MY', lat REAL DEFAULT 0,
    lng REAL DEFAULT 0, venue_type INTEGER DEFAULT 0, venue_status INTEGER DEFAULT 1,
    public_status INTEGER DEFAULT 1, url_link TEXT DEFAULT '', backgnd_url TEXT DEFAULT '',
    require_contact INTEGER DEFAULT 0, queue_svr_ip TEXT DEFAULT '', doc_stat_enabled INTEGER DEFAULT 0,
    order_flow_ready INTEGER DEFAULT 0, currency TEXT DEFAULT 'RM', service_charge_rate REAL DEFAULT 0,
    govt_tax_rate REAL DEFAULT 0, created TEXT);
CREATE TABLE IF NOT EXISTS venue_members (venueid INTEGER, user_id TEXT, member_status INTEGER DEFAULT 0,
    user_level INTEGER DEFAULT 0, info TEXT DEFAULT '', PRIMARY KEY (venueid, user_id));
CREATE TABLE IF NOT EXISTS bookmarks (user_id TEXT, venueid INTEGER, PRIMARY KEY (user_id, venueid));
CREATE TABLE IF NOT EXISTS venue_follows (user_id TEXT, venueid INTEGER, PRIMARY KEY (user_id, venueid));
CREATE TABLE IF NOT EXISTS speakers (speaker_id INTEGER PRIMARY KEY, speaker_name TEXT, details TEXT DEFAULT '',
    speaker_expertise TEXT DEFAULT '', entered_by TEXT DEFAULT '', url_link TEXT DEFAULT '',
    speaker_status INTEGER DEFAULT 1);
CREATE TABLE IF NOT EXISTS messages (idd INTEGER PRIMARY KEY, title TEXT DEFAULT '', message TEXT DEFAULT '',
    suraID INTEGER DEFAULT 0, created TEXT);
CREATE TABLE IF NOT EXISTS venue_reports (id INTEGER PRIMARY KEY, user_id TEXT, venueid INTEGER, reportid TEXT,
    comment TEXT, created TEXT);
'''

NEAR_KM = 50.0
# The form sends the type by name (CheckinFragment's spinner); the venue page reads its number.
TYPE_IDS = {'mosque': 1, 'restaurant': 2, 'supermarket': 4, 'government': 5, 'hospital': 6, 'surau': 7,
            'other': 10}
# Roles a member holds in a venue, as the venue page names them.
ROLES = {2: 'Admin', 5: 'Sub-Admin', 7: 'Waiter', 8: 'Cashier', 9: 'Owner', 10: 'Imam', 11: 'Committee',
         12: 'Bilal'}


def venue_row(req, venue):
    """A venue as the app reads it: its columns and what it is to the caller (userid, lat, lng)."""
    row = dict(venue)
    uid = req.get('userid')
    row['id'] = row['venueid']
    if req.get('lat') and req.get('lng'):
        row['distance'] = round(distance_km(req.num('lat'), req.num('lng'), row['lat'], row['lng']), 3)
    member = req.rows('SELECT member_status, user_level FROM venue_members WHERE venueid = ? AND user_id = ?',
                      (row['venueid'], uid))
    row['member_status'] = member[0]['member_status'] if member else 0
    row['my_user_level'] = member[0]['user_level'] if member else 0
    row['user_level'] = row['my_user_level']
    row['administered'] = 1 if row['member_status'] == 2 or row['user_id'] == uid else 0
    kind = row['venue_type']
    row['venue_type_id'] = kind if isinstance(kind, int) else TYPE_IDS.get(str(kind).lower(), 10)
    row['isbookmark'] = bool(req.rows('SELECT 1 FROM bookmarks WHERE user_id = ? AND venueid = ?',
                                      (uid, row['venueid'])))
    row['isfollowing'] = bool(req.rows('SELECT 1 FROM venue_follows WHERE user_id = ? AND venueid = ?',
                                       (uid, row['venueid'])))
    return row


def venue(req, venueid):
    found = req.rows('SELECT * FROM venues WHERE venueid = ?', (venueid,))
    return found[0] if found else None


def by_distance(req, sql='SELECT * FROM venues', args=(), within=None):
    """Venue rows for the caller, nearest first (within `within` km when given)."""
    rows = [venue_row(req, v) for v in req.rows(sql, args)]
    if req.get('lat') and req.get('lng'):
        rows.sort(key=lambda r: r['distance'])
        if within:
            rows = [r for r in rows if r['distance'] <= within]
    return rows


def user_row(req, user, **extra):
    """A user as the lists read one, with what the user is to the caller and the list cursor."""
    return dict(profiles.user_row(req, user['id']), id=user['id'], **extra)


def near_rows(req, table, within=NEAR_KM):
    """Rows of another area's table (events, posts, menus) whose venue is near the caller, with the
    venue's name, picture and distance."""
    out = []
    for r in req.rows('SELECT * FROM ' + table):
        v = venue(req, r.get('venueid'))
        if v is None:
            continue
        km = distance_km(req.num('lat'), req.num('lng'), v['lat'], v['lng'])
        if within is None or km <= within:
            out.append(dict(r, distance=round(km, 3), venue_name=v['name'], cafe_name=v['name'],
                            cafe_url_link=v['url_link'], vlat=v['lat'], vlng=v['lng'], lat=v['lat'],
                            lng=v['lng'], city=v['city'], locality=v['locality']))
    return sorted(out, key=lambda r: r['distance'])


def like(txt):
    return '%' + txt.strip() + '%'


# --- venue profile, check-in, update ---

def venue_profile(req):
    found = req.rows('SELECT * FROM venues WHERE venueid = ?', (req.get('venue_id') or req.get('venueid'),))
    rows = [venue_row(req, v) for v in found]
    for r in rows:
        vid = r['venueid']
        r['bookmarks'] = req.rows('SELECT COUNT(*) n FROM bookmarks WHERE venueid = ?', (vid,))[0]['n']
        r['followers'] = req.rows('SELECT COUNT(*) n FROM venue_follows WHERE venueid = ?', (vid,))[0]['n']
        r['members'] = req.rows('SELECT COUNT(*) n FROM venue_members WHERE venueid = ? AND member_status > 1',
                                (vid,))[0]['n']
    return rows


def can_edit(req, v):
    uid = req.get('userid')
    return v is not None and (v['user_id'] == uid or bool(req.rows(
        'SELECT 1 FROM venue_members WHERE venueid = ? AND user_id = ? AND member_status = 2', (v['venueid'], uid))))


def save_venue(req):
    """67, the check-in form: a new venue where the caller stands, or an edit / delete of the caller's own."""
    # The city comes Base64-encoded and not URL-encoded, so a '+' of it arrives as a space.
    city = base64.b64decode(req.get('city').replace(' ', '+')).decode('utf-8', 'replace')
    fields = {'name': req.get('venuename'), 'venue_desc': req.get('venue_desc'), 'locality': req.get('locality'),
              'city': city, 'venue_type': req.get('venue_type'), 'venue_status': req.get('venue_status'),
              'public_status': req.get('public_status') or 'PUBLIC'}
    v = venue(req, req.get('venueid')) if req.get('venueid') else None
    if v is None:
        cur = req.db.execute('INSERT INTO venues (user_id, name, venue_desc, locality, city, venue_type, venue_status, '
                             'public_status, lat, lng, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
                             (req.get('userid'), *fields.values(), req.num('lat'), req.num('lng'), now()))
        return [venue_row(req, venue(req, cur.lastrowid))]
    if not can_edit(req, v):
        return []
    if req.get('delete') == '1':
        for table in ('venues', 'venue_members', 'bookmarks', 'venue_follows'):
            req.db.execute('DELETE FROM ' + table + ' WHERE venueid = ?', (v['venueid'],))
        return [{'venueid': str(v['venueid'])}]
    if req.get('deactivate') == '1':
        fields['public_status'] = 'INACTIVE'
    if req.get('public') == '1':
        fields['public_status'] = 'PUBLIC'
    if req.get('latlng') == '1':
        fields.update(lat=req.num('lat'), lng=req.num('lng'))
    req.db.execute('UPDATE venues SET ' + ', '.join(k + ' = ?' for k in fields) + ' WHERE venueid = ?',
                   (*fields.values(), v['venueid']))
    return [venue_row(req, venue(req, v['venueid']))]


def update_venue(req):
    """43: the venue page / home card edit; the venue keeps its place (lat1, lng1)."""
    v = venue(req, req.get('venue_id'))
    if can_edit(req, v):
        req.db.execute('UPDATE venues SET name = ?, venue_desc = ?, venue_type = ?, city = ?, locality = ?, '
                       'venue_status = ?, lat = ?, lng = ? WHERE venueid = ?',
                       (req.get('venue_name') or v['name'], req.get('venue_desc'), req.get('venue_type'),
                        req.get('city'), req.get('locality'), req.get('venue_status'),
                        req.num('lat1', v['lat']), req.num('lng1', v['lng']), v['venueid']))
    return [venue_row(req, venue(req, v['venueid']))] if v else []


def set_public(req):
    """69 makes the caller's own venue public, 70 removes it; STATUS 1 when done."""
    v = venue(req, req.get('venueid'))
    if v is None or v['user_id'] != req.get('userid'):
        return [{'STATUS': 0}]
    if req.get('function_id') == '69':
        req.db.execute("UPDATE venues SET public_status = 'PUBLIC' WHERE venueid = ?", (v['venueid'],))
    else:
        for table in ('venues', 'venue_members', 'bookmarks', 'venue_follows'):
            req.db.execute('DELETE FROM ' + table + ' WHERE venueid = ?', (v['venueid'],))
    return [{'STATUS': 1, 'venueid': str(v['venueid'])}]


def report(req):
    req.db.execute('INSERT INTO venue_reports (user_id, venueid, reportid, comment, created) VALUES (?, ?, ?, ?, ?)',
                   (req.get('userid'), req.get('venueid'), req.get('reportid'), req.get('comment'), now()))
    return [{'STATUS': 1, 'venueid': req.get('venueid')}]


# --- the caller's relation to a venue ---

def bookmark(req):
    uid, vid = req.get('userid'), req.get('venueid')
    if req.get('bookmark') == '1':
        req.db.execute('INSERT OR IGNORE INTO bookmarks (user_id, venueid) VALUES (?, ?)', (uid, vid))
    else:
        req.db.execute('DELETE FROM bookmarks WHERE user_id = ? AND venueid = ?', (uid, vid))
    v = venue(req, vid)
    if v is None:
        return []
    row = venue_row(req, v)
    row['bookmarks'] = req.rows('SELECT COUNT(*) n FROM bookmarks WHERE venueid = ?', (vid,))[0]['n']
    return [row]


def follow(req):
    uid, vid = req.get('userid'), req.get('venueid')
    if req.get('follow') == '1':
        req.db.execute('INSERT OR IGNORE INTO venue_follows (user_id, venueid) VALUES (?, ?)', (uid, vid))
    else:
        req.db.execute('DELETE FROM venue_follows WHERE user_id = ? AND venueid = ?', (uid, vid))
    return [{'venueid': vid, 'isfollowing': bool(req.rows(
        'SELECT 1 FROM venue_follows WHERE user_id = ? AND venueid = ?', (uid, vid)))}]


def membership(req):
    """36 asks to be the venue's admin (or member, when it has one) with a contact; 37 withdraws the
    request. A status already granted (admin, member, blocked) stays."""
    uid, vid = req.get('userid'), req.get('venueid')
    found = req.rows('SELECT member_status FROM venue_members WHERE venueid = ? AND user_id = ?', (vid, uid))
    status = found[0]['member_status'] if found else 0
    wanted = 1 if (req.get('id') or req.get('function_id')) == '36' else 0
    if status in (0, 1):
        req.db.execute('INSERT INTO venue_members (venueid, user_id, member_status, info) VALUES (?, ?, ?, ?) '
                       'ON CONFLICT (venueid, user_id) DO UPDATE SET member_status = excluded.member_status, '
                       'info = excluded.info', (vid, uid, wanted, req.get('info')))
        status = wanted
    return [{'venueid': vid, 'member_status': status}]


def set_member_status(req):
    """59: a venue's admin sets another user's status in it."""
    v = venue(req, req.get('venueid'))
    uid = req.get('profile_id')
    if can_edit(req, v):
        req.db.execute('INSERT INTO venue_members (venueid, user_id, member_status) VALUES (?, ?, ?) '
                       'ON CONFLICT (venueid, user_id) DO UPDATE SET member_status = excluded.member_status',
                       (v['venueid'], uid, req.int('member_status')))
    found = req.rows('SELECT member_status FROM venue_members WHERE venueid = ? AND user_id = ?',
                     (req.get('venueid'), uid))
    return [{'user_id': uid, 'member_status': found[0]['member_status'] if found else 0}]


def members(req):
    rows = [user_row(req, u, member_status=u['member_status']) for u in req.rows(
        'SELECT users.*, m.member_status FROM venue_members m JOIN users ON users.id = m.user_id '
        'WHERE m.venueid = ? AND m.member_status > 0 ORDER BY users.id', (req.get('venueid'),))]
    return page(rows, req)


def followers(req):
    rows = [user_row(req, u) for u in req.rows(
        'SELECT users.* FROM venue_follows f JOIN users ON users.id = f.user_id WHERE f.venueid = ? '
        'ORDER BY users.id', (req.get('venueid'),))]
    return page(rows, req, cursor='idd')


def committee(req):
    """301: the venue's office holders, one card each (title, name, picture)."""
    return [{'id': u['id'], 'user_id': str(u['id']), 'title': ROLES[u['member_status']],
             'committee_name': u['nickname'] or u['user_login'], 'link': u['profile_url'] or ''}
            for u in req.rows('SELECT users.*, m.member_status FROM venue_members m JOIN users ON users.id = m.user_id '
                              'WHERE m.venueid = ? ORDER BY m.member_status', (req.get('venueid'),))
            if u['member_status'] in ROLES]


def php_array(d):
    """The PHP-serialized array the app unpacks from event_location."""
    return 'a:%d:{%s}' % (len(d), ''.join('s:%d:"%s";s:%d:"%s";' % (len(k.encode()), k, len(v.encode()), v)
                                          for k, v in d.items()))


def picture(link):
    """A card's background picture, as the app reads it: back_gnd_link and within event_location."""
    return {'back_gnd_link': link, 'event_location': php_array({'back_gnd_link': link})}


def banner(req):
    """304: the venue's background picture as its banner card."""
    v = venue(req, req.get('venueid'))
    if v is None or not v['backgnd_url']:
        return []
    return [dict(picture(v['backgnd_url']), id=v['venueid'], venueid=str(v['venueid']), venue_name=v['name'],
                 distance=0)]


def day_events(req):
    """300: the venue's events on the day asked (year, month, day), each on its own picture or the venue's
    background."""
    day = '%04d-%02d-%02d' % (req.int('year'), req.int('month'), req.int('day'))
    v = venue(req, req.get('venueid'))
    return [dict(e, id=e.get('eventid'), venue_name=v['name'] if v else '', distance=0,
                 **picture(e.get('url_link') or (v['backgnd_url'] if v else '')))
            for e in req.rows('SELECT * FROM events WHERE venueid = ?', (req.get('venueid'),))
            if str(e.get('start_date') or '')[:10] <= day <= str(e.get('end_date') or e.get('start_date') or '')[:10]]


# --- lists ---

def nearby_cafe(req):
    """cafe 31 (the drawer's Nearby): venues in range, nearest first; this list gives miles."""
    rows = by_distance(req, within=NEAR_KM)
    for r in rows:
        r['distance'] = round(r['distance'] / 1.609344, 3)
        r['ADMIN'], r['FOLLOW'] = r['administered'], int(r['isfollowing'])
    return page(rows, req)


def nearby_posts(req):
    """cafe 20: pictures posted at venues near the caller."""
    return page([dict(posts.post_row(req, r), menu=0) for r in near_rows(req, 'posts')], req)


def nearby_home(req):
    """af 31: the home screen's nearby venue cards."""
    return page(by_distance(req, within=NEAR_KM), req)


def home_feed(req):
    """af 20: the home feed typed by cmd as MyCafeFront reads it: events near the caller (200), the
    messages to all users (300, newest first) and the venues near the caller (rows without cmd)."""
    today = time.strftime('%Y-%m-%d')
    events = [dict(e, id=e.get('eventid'), cmd=200) for e in near_rows(req, 'events')
              if str(e.get('end_date') or e.get('start_date') or '')[:10] >= today]
    messages = [dict(m, id=m['idd'], cmd=300) for m in req.rows('SELECT * FROM messages ORDER BY idd DESC')]
    return events + messages + by_distance(req, within=NEAR_KM)[:20]


def timeline(req):
    """af 16: the home timeline, posts newest first; mode 1 newer than tarikh, mode 2 older."""
    rows = req.rows('SELECT * FROM posts ORDER BY created DESC, post_ID DESC')
    mark, mode = req.get('tarikh'), req.int('mode')
    if mark and mode in (1, 2):
        rows = [p for p in rows if (p['created'] > mark) == (mode == 1) and p['created'] != mark]
    return [dict(posts.post_row(req, p), mode=mode) for p in rows[:20]]


def since(req):
    """af 61: what changed for the caller since last_date: new posts, and the caller's own profile."""
    row = {'id': req.get('userid'),
           'new_news': len(req.rows('SELECT post_ID FROM posts WHERE created > ?', (req.get('last_date'),)))}
    u = req.rows('SELECT * FROM users WHERE id = ?', (req.get('userid'),))
    if u:
        row.update(nickname=u[0]['nickname'] or u[0]['user_login'], user_login=u[0]['user_login'],
                   user_email=u[0]['email'] or '', profile_url=u[0]['profile_url'] or '')
    return [row]


def bookmarked(req):
    """56: the venues the caller (profile_id) bookmarked, nearest first."""
    uid = req.get('profile_id') or req.get('userid')
    return page(by_distance(req, 'SELECT v.* FROM venues v JOIN bookmarks b ON b.venueid = v.venueid '
                                 'WHERE b.user_id = ?', (uid,)), req, cursor='idd')


def bookmarked_or_followed(req):
    """57: the venues the caller bookmarked or follows."""
    uid = req.get('profile_id') or req.get('userid')
    return page(by_distance(req, 'SELECT * FROM venues WHERE venueid IN (SELECT venueid FROM bookmarks WHERE '
                                 'user_id = ?) OR venueid IN (SELECT venueid FROM venue_follows WHERE user_id = ?)',
                            (uid, uid)), req)


def cursor(req):
    return 'idd' if req.path == AF else 'id'


def search_venues(req):
    """63: venues whose name holds the text (all of them for no text), nearest first."""
    return page(by_distance(req, 'SELECT * FROM venues WHERE name LIKE ?', (like(req.get('txt')),)), req,
                cursor=cursor(req))


def search_events(req):
    """65: events whose name holds the text, nearest first."""
    txt = req.get('txt').strip().lower()
    rows = [dict(e, id=e.get('eventid')) for e in near_rows(req, 'events', within=None)
            if txt in str(e.get('event_name') or '').lower()]
    return page(rows, req, cursor=cursor(req))


def search_users(req):
    """62: people whose name or login holds the text."""
    rows = [user_row(req, u) for u in req.rows('SELECT * FROM users WHERE nickname LIKE ? OR user_login LIKE ? '
                                               'ORDER BY id', (like(req.get('txt')),) * 2)]
    return page(rows, req, cursor=cursor(req))


def search_menus(req):
    """64: menu items whose name holds the text, nearest first, with their venue."""
    txt = req.get('txt').strip().lower()
    rows = []
    for m in near_rows(req, 'menus', within=None):
        if txt in str(m.get('name') or '').lower():
            v = venue(req, m['venueid'])
            m.setdefault('currency', v['currency'])
            m.setdefault('currency_format', '%.2f')
            m.setdefault('rating', 0)
            m.setdefault('total_rating', 0)
            rows.append(dict(m, id=m.get('menuid'), venue_status=v['venue_status']))
    return page(rows, req, cursor=cursor(req))


def search_speakers(req):
    """117: speakers whose name holds the text."""
    txt = req.get('txt').strip().lower()
    rows = [dict(s, id=s.get('speaker_id')) for s in req.rows('SELECT * FROM speakers')
            if txt in str(s.get('speaker_name') or '').lower()]
    return page(rows, req, cursor='idd')


def banners(req):
    """305: the venues' banner pictures, newest venue first."""
    rows = [{'id': v['venueid'], 'venueid': str(v['venueid']), 'name': v['name'], 'back_gnd_link': v['backgnd_url']}
            for v in req.rows("SELECT * FROM venues WHERE backgnd_url != '' ORDER BY venueid DESC")]
    return page(rows, req, cursor='idd')


def within_reach(req):
    """55: the caller's own profile first, then the venues within `distance` km, nearest first."""
    u = req.rows('SELECT * FROM users WHERE id = ?', (req.get('userid'),))
    me = [user_row(req, u[0])] if u else [{'id': 0, 'user_level': 0, 'nickname': '', 'user_login': ''}]
    return me + by_distance(req, within=req.num('distance', 0.3))


ROUTES = {
    (AF, '6'): venue_profile,
    (SC, '67'): save_venue,
    (SC, '43'): update_venue,
    (SC, '69'): set_public,
    (SC, '70'): set_public,
    (SC, '60'): report,
    (SC, '22'): bookmark,
    (AF, '150'): follow,
    (AF, '36'): membership,
    (AF, '37'): membership,
    (SC, '36'): membership,
    (SC, '37'): membership,
    (SC, '59'): set_member_status,
    (SC, '41'): members,
    (AF, '302'): followers,
    (AF, '301'): committee,
    (AF, '304'): banner,
    (AF, '300'): day_events,
    (CAFE, '31'): nearby_cafe,
    (CAFE, '20'): nearby_posts,
    (AF, '31'): nearby_home,
    (AF, '20'): home_feed,
    (AF, '16'): timeline,
    (AF, '61'): since,
    (AF, '56'): bookmarked,
    (SC, '57'): bookmarked_or_followed,
    (SC, '63'): search_venues,
    (AF, '63'): search_venues,
    (SC, '65'): search_events,
    (AF, '65'): search_events,
    (SC, '62'): search_users,
    (AF, '62'): search_users,
    (SC, '64'): search_menus,
    (AF, '64'): search_menus,
    (AF, '117'): search_speakers,
    (AF, '305'): banners,
    (SC, '55'): within_reach,
}
