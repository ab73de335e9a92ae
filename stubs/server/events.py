# Stands in for the app's own server (not here): events of venues with their dates, and the posts about them.
import datetime

import posts
import profiles
from server import SC, page, now

SCHEMA = '''
CREATE TABLE IF NOT EXISTS events (eventid INTEGER PRIMARY KEY, venueid TEXT DEFAULT '', user_id TEXT,
    event_name TEXT, event_desc TEXT DEFAULT '', speakers TEXT DEFAULT '', start_date TEXT, end_date TEXT,
    duration INTEGER DEFAULT 0, align INTEGER DEFAULT 0, event_status TEXT DEFAULT 'ACTIVE',
    location_name TEXT DEFAULT '', category TEXT DEFAULT '', url_link TEXT DEFAULT '',
    file_type TEXT DEFAULT 'image', created TEXT);
'''
DATE = '%Y-%m-%d %H:%M:%S'


def end_of(start, minutes):
    try:
        return (datetime.datetime.strptime(start, DATE) + datetime.timedelta(minutes=minutes)).strftime(DATE)
    except ValueError:
        return start


def event_row(req, e):
    """An event as the app's headers and lists read it: its venue (cafe_*) and its maker."""
    row = dict(e)
    maker = profiles.user_fields(req, e['user_id'])
    row.update(id=e['eventid'], eventid=str(e['eventid']), userid=e['user_id'], nickname=maker['nickname'],
               profile_url=maker['profile_url'], distance=0, backgnd_url=e['url_link'], menu_desc=e['event_desc'])
    row.update(posts.venue_fields(req, e['venueid']))
    return row


def event_by_id(req, eventid):
    found = req.rows('SELECT * FROM events WHERE eventid = ?', (eventid,))
    return found[0] if found else None


def one_event(req):
    """27: the event's profile; 33 also links the post post_ID to the event first."""
    e = event_by_id(req, req.get('eventid'))
    if e is None:
        return []
    if req.get('function_id') == '33' and req.get('post_ID'):
        req.db.execute('UPDATE posts SET eventid = ? WHERE post_ID = ? AND user_id = ?',
                       (e['eventid'], req.get('post_ID'), req.get('userid')))
    return [event_row(req, e)]


def post_venue(req):
    """34: links the post post_ID to the venue venueid and answers the post with that venue."""
    req.db.execute('UPDATE posts SET venueid = ? WHERE post_ID = ? AND user_id = ?',
                   (req.get('venueid'), req.get('post_ID'), req.get('userid')))
    p = posts.post_by_id(req, req.get('post_ID'))
    return [posts.post_row(req, p)] if p else []


def venue_events(req):
    """26: the events of a venue, latest first."""
    found = req.rows('SELECT * FROM events WHERE venueid = ? ORDER BY eventid DESC', (req.get('venueid'),))
    return page([event_row(req, e) for e in found], req)


def events_by_date(req):
    """114: active events not yet over at date, soonest first; 116: drafts; 107: events over by date."""
    fid, date = req.get('function_id'), req.get('date')
    if fid == '114':
        where, args = "event_status = 'ACTIVE' AND end_date >= ? ORDER BY start_date", (date,)
    elif fid == '116':
        where, args = "event_status IN ('DRAFT', 'FORAPPROVAL') ORDER BY start_date", ()
    else:
        where, args = 'end_date < ? ORDER BY start_date DESC', (date,)
    found = req.rows('SELECT * FROM events WHERE venueid = ? AND ' + where, (req.get('venueid'),) + args)
    return page([event_row(req, e) for e in found], req)


def event_posts(req):
    """28 and 29: the posts about an event."""
    found = req.rows('SELECT * FROM posts WHERE eventid = ? ORDER BY post_ID DESC', (req.get('eventid'),))
    return page([posts.post_row(req, p) for p in found], req)


def save_event_item(req):
    """32: the event dialog's save; a new event when no eventid comes. 30: the menu-style edit of one."""
    uid = req.get('userid')
    if not profiles.user_fields(req, uid)['user_login']:
        return []
    e = event_by_id(req, req.get('eventid')) if req.get('eventid') else None
    if e is not None and e['user_id'] != uid:
        return []
    if req.get('function_id') == '30':
        if e is None:
            return []
        req.db.execute('UPDATE events SET event_name = ?, event_desc = ? WHERE eventid = ?',
                       (req.get('menu_name'), req.get('menu_desc'), e['eventid']))
        return [event_row(req, event_by_id(req, e['eventid']))]
    start, minutes = req.get('start_date'), req.int('duration')
    values = (req.get('event_name'), req.get('event_desc'), req.get('speakers'), start, end_of(start, minutes), minutes)
    if e is None:
        eventid = req.db.execute('INSERT INTO events (event_name, event_desc, speakers, start_date, end_date, '
                                 'duration, venueid, user_id, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)',
                                 values + (req.get('venueid'), uid, now())).lastrowid
    else:
        eventid = e['eventid']
        req.db.execute('UPDATE events SET event_name = ?, event_desc = ?, speakers = ?, start_date = ?, end_date = ?, '
                       'duration = ? WHERE eventid = ?', values + (eventid,))
    return [event_row(req, event_by_id(req, eventid))]


def create_event(req):
    """104: the new-event form of a venue."""
    uid = req.get('userid')
    if not profiles.user_fields(req, uid)['user_login']:
        return []
    eventid = req.db.execute(
        'INSERT INTO events (venueid, user_id, event_name, event_desc, speakers, start_date, end_date, align, '
        'event_status, location_name, category, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
        (req.get('venueid'), uid, req.get('event_name'), req.get('event_detail'), req.get('speakers'),
         req.get('start_date'), req.get('end_date'), req.int('align'), req.get('event_status') or 'ACTIVE',
         req.get('event_location'), req.get('category'), now())).lastrowid
    return [{'eventid': str(eventid)}]


ROUTES = {
    (SC, '26'): venue_events,
    (SC, '27'): one_event,
    (SC, '33'): one_event,
    (SC, '34'): post_venue,
    (SC, '28'): event_posts,
    (SC, '29'): event_posts,
    (SC, '30'): save_event_item,
    (SC, '32'): save_event_item,
    (SC, '104'): create_event,
    (SC, '114'): events_by_date,
    (SC, '116'): events_by_date,
    (SC, '107'): events_by_date,
}
