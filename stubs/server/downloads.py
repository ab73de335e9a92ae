# Stands in for the app's own server (not here): azan files, the hadith of the day, Quran text and recitations.
# Quran text and translations come from the npm package quran-json, which the build installs into
# target/quran (see pom.xml). Azan files and recitation zips are placeholders the stand-in makes: short
# silent MP3 sounds, listed in its tables.
import base64
import datetime
import functools
import json
import os
import re
import zipfile

from server import SC

QURAN = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', 'target', 'quran', 'node_modules',
                     'quran-json', 'dist')
# the app's translation ids (QuranicView lang_use) and the package's language codes
LANGUAGES = {200: ('English', 'en'), 68: ('Indonesia', 'id'), 201: ('Indonesia 2', 'id')}

SCHEMA = '''
CREATE TABLE IF NOT EXISTS azan_files (id INTEGER PRIMARY KEY, name TEXT UNIQUE, kind TEXT, descr TEXT,
    seconds INTEGER, downloads INTEGER DEFAULT 0);
INSERT OR IGNORE INTO azan_files (name, kind, descr, seconds) VALUES
    ('azan1.mp3', 'azan', 'Azan (silent placeholder)', 3),
    ('azan2.mp3', 'azan', 'Azan, long (silent placeholder)', 6),
    ('takbeer1.mp3', 'takbeer', 'Eid takbeer (silent placeholder)', 4);
CREATE TABLE IF NOT EXISTS recitations (reciter TEXT, sura INTEGER, fileid TEXT, size INTEGER,
    downloads INTEGER DEFAULT 0, PRIMARY KEY (reciter, sura));
CREATE TABLE IF NOT EXISTS hadiths (id INTEGER PRIMARY KEY, lang TEXT, text TEXT);
'''


def silence(seconds):
    """A silent MP3: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono, with empty audio data."""
    frame = b'\xff\xfb\x90\xc4' + bytes(413)
    return frame * max(1, round(seconds * 44100 / 1152))


@functools.lru_cache(maxsize=None)
def chapter(number, lang=''):
    path = os.path.join(QURAN, 'chapters', lang, '%d.json' % number)
    if not 1 <= number <= 114 or not os.path.exists(path):
        return None
    with open(path, encoding='utf-8') as f:
        return json.load(f)


def language(req, name):
    return LANGUAGES.get(req.int(name), ('', ''))[1]


# ---------------------------------------------------------------- azan files and the hadith
def azan_kind(key):
    return 'takbeer' if 'Takbeer' in key else 'azan'


def azan_list(req):
    return [{'id': r['id'], 'name': r['name'], 'size': str(len(silence(r['seconds']))), 'desc': r['descr']}
            for r in req.rows('SELECT * FROM azan_files WHERE kind = ? ORDER BY id', (azan_kind(req.get('key')),))]


def azan_file(req):
    found = req.rows('SELECT * FROM azan_files WHERE name = ?', (req.get('file'),))
    if not found:
        raise LookupError('no azan file %s' % req.get('file'))
    req.db.execute('UPDATE azan_files SET downloads = downloads + 1 WHERE id = ?', (found[0]['id'],))
    return silence(found[0]['seconds'])


def hadith(req):
    """The day's hadith of the asked language (rows a run wrote), else the day's verse with its translation."""
    day = datetime.date.today().toordinal()
    rows = [] if req.get('quran') == '1' else req.rows('SELECT text FROM hadiths WHERE lang = ? ORDER BY id',
                                                        (req.get('lang', 'eng'),))
    if rows:
        text = rows[day % len(rows)]['text']
    else:
        sura = chapter(day % 114 + 1, language(req, 'translation') or 'en')
        if sura is None:
            return []
        verse = sura['verses'][day % len(sura['verses'])]
        text = '%s\n%s\n(%s %d:%d)' % (verse['text'], verse['translation'], sura['transliteration'], sura['id'],
                                       verse['id'])
    return [{'mutiara': base64.b64encode(text.encode('utf-8')).decode()}]


# ---------------------------------------------------------------- Quran text
def sura_list(req):
    rows = []
    for n in range(1, 115):
        sura = chapter(n, language(req, 'TranslationID') or 'en')
        if sura:
            rows.append({'id': n, 'suraID': n, 'arabic_text': sura['name'], 'translation': sura['translation'],
                         'transliteration': sura['transliteration'], 'count': sura['total_verses'],
                         'fileid': '%03d.zip' % n})
    return rows


def languages(req):
    have = [i for i, (name, code) in sorted(LANGUAGES.items()) if os.path.isdir(os.path.join(QURAN, 'chapters', code))]
    return [{'id': i, 'meta_key': LANGUAGES[i][0], 'meta_value': str(i)} for i in have]


def verses(req):
    """The Arabic text of a sura with its translation (TranslationID); 157 asks the translation alone."""
    sura = chapter(req.int('suraID'))
    lang = language(req, 'TranslationID' if req.get('function_id') == '155' else 'DatabaseID')
    trans = chapter(req.int('suraID'), lang) if lang else None
    if sura is None or (req.get('function_id') == '157' and trans is None):
        return []
    bismillah = chapter(1, lang)['verses'][0]['translation'] if trans else ''
    rows = []
    for i, verse in enumerate(sura['verses']):
        translation = trans['verses'][i]['translation'] if trans else ''
        row = {'id': verse['id'], 'VerseID': verse['id'], 'SuraID': sura['id'], 'Bismillah': bismillah}
        if req.get('function_id') == '155':
            # The first verse of a sura after the first (At-Tawbah has none) is preceded by the
            # Bismillah, which the reader shows on its own row.
            opening = chapter(1)['verses'][0]['text'] + ' ' if verse['id'] == 1 and sura['id'] not in (1, 9) else ''
            row.update(AyahText=opening + verse['text'], Translation=translation, DatabaseID=1)
        else:
            row.update(AyahText=translation, DatabaseID=req.int('DatabaseID'))
        rows.append(row)
    return rows


# ---------------------------------------------------------------- recitations
def recitation(req, reciter, sura):
    """The recitation zip of a sura (one silent MP3 a verse, named SSSVVV.mp3), made the first time it is asked."""
    if not re.fullmatch(r'[a-z_]{1,32}', reciter or '') or chapter(sura) is None:
        return None
    path = os.path.join(req.files_dir, 'recitations', reciter, '%03d.zip' % sura)
    if not os.path.exists(path):
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as z:
            for verse in chapter(sura)['verses']:
                z.writestr('%03d%03d.mp3' % (sura, verse['id']), silence(0.5))
        req.db.execute('INSERT OR REPLACE INTO recitations (reciter, sura, fileid, size) VALUES (?, ?, ?, ?)',
                       (reciter, sura, '%03d.zip' % sura, os.path.getsize(path)))
    return path


def sura_of(fileid):
    found = re.fullmatch(r'(\d{3})\.zip', fileid or '')
    return int(found.group(1)) if found else 0


def recitation_sizes(req):
    """Per sura: the reciter's zip (voice) and the translation recitation's (voiceid)."""
    rows = []
    for n in range(1, 115):
        if recitation(req, req.get('voice'), n) is None:
            break
        row = {'id': n, 'suraID': n, 'fileid': '%03d.zip' % n}
        row['size'] = row['tsize'] = os.path.getsize(recitation(req, req.get('voice'), n))
        translated = recitation(req, req.get('voiceid'), n)
        if translated:
            row.update(exist_sahih=1, size_sahih=os.path.getsize(translated))
        rows.append(row)
    return rows


def file_size(req):
    path = recitation(req, req.get('reciter'), sura_of(req.get('fileid')))
    return [{'id': 1, 'tsize': os.path.getsize(path), 'size': os.path.getsize(path)}] if path else []


def download_voice(req):
    sura = sura_of(req.get('fileid'))
    path = recitation(req, req.get('reciter'), sura)
    if path is None:
        return b''
    req.db.execute('UPDATE recitations SET downloads = downloads + 1 WHERE reciter = ? AND sura = ?',
                   (req.get('reciter'), sura))
    with open(path, 'rb') as f:
        return f.read()


ROUTES = {
    ('bravivex/listazanfiles.php', None): azan_list,
    ('bravivex/downloadclick.php', None): azan_file,
    ('apps/getnew_hadith.php', None): hadith,
    (SC, '154'): sura_list,
    (SC, '155'): verses,
    (SC, '156'): languages,
    (SC, '157'): verses,
    (SC, '159'): recitation_sizes,
    ('apps/get_file_size.php', None): file_size,
    ('apps/download_voice.php', None): download_voice,
}
