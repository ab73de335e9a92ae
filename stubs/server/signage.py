# Stands in for the app's own server (not here): signage - per-prayer display parameters and clock themes.
import base64
import hashlib
import os
import struct
import zlib

from server import SC, AF, now

SCHEMA = '''
CREATE TABLE IF NOT EXISTS solat_params (venueid INTEGER, solat_type TEXT, prior_azan_int INTEGER DEFAULT 300,
    iqamah_int INTEGER DEFAULT 600, solat_int INTEGER DEFAULT 900, backgnd TEXT DEFAULT '',
    prior_solat TEXT DEFAULT '', during_azan TEXT DEFAULT '', iqamah TEXT DEFAULT '', solat TEXT DEFAULT '',
    PRIMARY KEY (venueid, solat_type));
CREATE TABLE IF NOT EXISTS clock_themes (id INTEGER PRIMARY KEY, user_id TEXT, filename TEXT,
    downloads INTEGER DEFAULT 0, created TEXT);
CREATE TABLE IF NOT EXISTS venue_signage (venueid INTEGER, cmd_id INTEGER, meta_value TEXT, user_id TEXT,
    updated TEXT, PRIMARY KEY (venueid, cmd_id));
'''

# The screens of a prayer that may have an image of their own (SignageView.get_solat_files).
FILE_KEYS = ('backgnd', 'prior_solat', 'during_azan', 'iqamah', 'solat')


def png(name, width, height):
    """A plain placeholder image: one solid colour, taken from the name."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    row = b'\0' + hashlib.md5(name.encode()).digest()[:3] * width
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height)) + chunk(b'IEND', b''))


def php(value):
    """PHP serialize() of a dict of strings and ints (the app reads it with Pherialize)."""
    if isinstance(value, dict):
        return 'a:%d:{%s}' % (len(value), ''.join(php(k) + php(v) for k, v in value.items()))
    if isinstance(value, int):
        return 'i:%d;' % value
    return 's:%d:"%s";' % (len(value.encode()), value)


def solat_param(req):
    """id=133: one prayer's display timings at the venue, and the images it names for its screens."""
    venueid, solat_type = req.get('venue_id'), req.get('solat_type')
    out = []
    for r in req.rows('SELECT * FROM solat_params WHERE venueid = ? AND solat_type = ?', (venueid, solat_type)):
        row = {'id': r['venueid'], 'venueid': r['venueid'], 'solat_type': solat_type, 'tag': req.get('tag'),
               'prior_azan_int': r['prior_azan_int'], 'iqamah_int': r['iqamah_int'], 'solat_int': r['solat_int']}
        for key in FILE_KEYS:
            name = os.path.basename(r[key] or '')
            if not name:
                continue
            stored = 'solat-%s-%s' % (r['venueid'], name)
            path = os.path.join(req.files_dir, stored)
            if not os.path.exists(path):
                with open(path, 'wb') as f:
                    f.write(png(name, 192, 108))
            row['%s_%s' % (solat_type, key)] = req.base + 'files/' + stored
            row['%s_%s_fileloc' % (solat_type, key)] = '/solat/%s/%s' % (r['venueid'], name)
        out.append(row)
    return out


def theme_url(req, theme_id, icon=False):
    return req.base + 'apps/download_theme.php?id=%d%s' % (theme_id, '&icon=1' if icon else '')


def theme_list(req):
    """id=160: the clock themes, newest first; idd is the last id shown (0 for the first page)."""
    idd = req.int('idd')
    rows = req.rows('SELECT t.*, u.nickname, u.profile_url FROM clock_themes t LEFT JOIN users u ON u.id = t.user_id'
                    ' WHERE ? = 0 OR t.id < ? ORDER BY t.id DESC LIMIT 20', (idd, idd))
    for r in rows:
        r['url'], r['icon_url'], r['file'] = theme_url(req, r['id']), theme_url(req, r['id'], True), r['filename']
        r['meta_value'] = php({'filename': r['filename'], 'url': r['url'], 'icon_url': r['icon_url']})
        r['nickname'], r['profile_url'] = r['nickname'] or '', r['profile_url'] or ''
    return rows


def download_theme(req):
    """apps/download_theme.php: the theme's image; a download (not the list's icon) is counted."""
    found = req.rows('SELECT * FROM clock_themes WHERE id = ?', (req.int('id'),))
    if not found:
        raise LookupError('no theme %s' % req.get('id'))
    if not req.get('icon'):
        req.db.execute('UPDATE clock_themes SET downloads = downloads + 1 WHERE id = ?', (found[0]['id'],))
    return png(found[0]['filename'], 400, 400)


def save_venue_theme(req):
    """function_id=164: an admin of the venue saves its signage setting cmd_id (clock theme 100/101,
    language 3003); meta_value comes Base64, its '+' read as spaces from the query."""
    venueid, uid = req.get('venueid'), req.get('userid')
    admin = req.rows('SELECT 1 FROM venues WHERE venueid = ? AND user_id = ? UNION SELECT 1 FROM venue_members'
                     ' WHERE venueid = ? AND user_id = ? AND member_status = 2', (venueid, uid, venueid, uid))
    if not admin:
        return []
    value = base64.b64decode(req.get('meta_value').replace(' ', '+')).decode('utf-8')
    req.db.execute('INSERT OR REPLACE INTO venue_signage (venueid, cmd_id, meta_value, user_id, updated)'
                   ' VALUES (?, ?, ?, ?, ?)', (venueid, req.int('cmd_id'), value, uid, now()))
    return [{'id': venueid, 'venueid': venueid, 'cmd_id': req.int('cmd_id'), 'saved': 1}]


ROUTES = {
    (AF, '133'): solat_param,
    (AF, '160'): theme_list,
    ('apps/download_theme.php', None): download_theme,
    (SC, '164'): save_venue_theme,
}
