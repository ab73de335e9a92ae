# Stands in for the app's own server (not here): venues (mosques, cafes, clinics) and the caller's relation to them.
from server import AF, distance_km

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
'''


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
    row['venue_type_id'] = row['venue_type']
    row['isbookmark'] = bool(req.rows('SELECT 1 FROM bookmarks WHERE user_id = ? AND venueid = ?',
                                      (uid, row['venueid'])))
    row['isfollowing'] = 1 if req.rows('SELECT 1 FROM venue_follows WHERE user_id = ? AND venueid = ?',
                                       (uid, row['venueid'])) else 0
    return row


def venue_profile(req):
    found = req.rows('SELECT * FROM venues WHERE venueid = ?', (req.get('venue_id') or req.get('venueid'),))
    return [venue_row(req, v) for v in found]


ROUTES = {
    (AF, '6'): venue_profile,
}
