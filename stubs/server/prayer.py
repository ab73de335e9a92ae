# Stands in for the app's own server (not here): prayer zones, zone prayer tables, Hijri months, world times.
# Zones are those of the list the app ships (res/raw/lat_long.txt). Times are computed the way the app's own
# calculator (PrayTime, DSolatCalc) does; Malaysian zones use its Malaysian method (Fajr 19.5, Isha 17.5 degrees,
# Asr Shafii, Imsak 10 minutes before Subuh). Hijri dates are the tabular (arithmetical) calendar.
import datetime
import math
import os

from server import SC, distance_km, now

LAT_LONG = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', 'src', 'main', 'res', 'raw',
                        'lat_long.txt')
FARTHEST_KM = 150  # a point farther than this from every zone is outside the zones' country

SCHEMA = '''
CREATE TABLE IF NOT EXISTS hijri_months (country_code TEXT, h_y INTEGER, h_m INTEGER, max_day INTEGER,
    user_id TEXT, created TEXT, PRIMARY KEY (country_code, h_y, h_m));
CREATE TABLE IF NOT EXISTS personal_sets (id INTEGER PRIMARY KEY, userid TEXT, lat REAL, lng REAL, locality TEXT,
    countrycode TEXT, countryname TEXT, calc_method INTEGER, juristic REAL, gmt REAL, daylight INTEGER,
    method INTEGER, created TEXT);
'''

# fajr angle, maghrib selector (1 = minutes after sunset), maghrib value, isha selector (1 = minutes after
# maghrib), isha value: PrayTime's table, by the app's method numbers (WorldSolatProfile calc 1..5).
METHODS = {1: (18, 1, 0, 0, 17), 2: (15, 1, 0, 0, 15), 3: (19.5, 1, 0, 0, 17.5), 4: (18.5, 1, 0, 1, 90),
           5: (18, 1, 0, 0, 18)}
METHOD_NAMES = {1: 'MWL', 2: 'ISNA', 3: 'Egyption GAS', 4: 'Umm al-Qura', 5: 'University at Karachi'}
# DSolatCalc's choice when no method is set, by country code
AUTO = {'MY': 3, 'BN': 3, 'ID': 1, 'US': 2, 'CA': 2, 'UK': 2, 'BD': 5, 'IN': 5, 'PK': 5, 'SA': 4}
PRAYERS = ('Subuh', 'Syuruk', 'Zohor', 'Asar', 'Maghrib', 'Isyak')


def zones():
    with open(LAT_LONG, encoding='utf-8') as f:
        for line in f:
            code, lat, lng, gmt, height, area = line.strip().split(',', 5)
            yield {'code': code, 'lat': float(lat), 'lng': float(lng), 'gmt': float(gmt), 'area': area}


def zone_of(lat, lng):
    """The nearest zone, or None when the point is outside the zones' country."""
    best = min(zones(), key=lambda z: distance_km(lat, lng, z['lat'], z['lng']))
    return best if distance_km(lat, lng, best['lat'], best['lng']) <= FARTHEST_KM else None


def zone_by_code(code):
    return next((z for z in zones() if z['code'] == code), None)


# ---------------------------------------------------------------- the calculation (PrayTime's)
def dsin(d): return math.sin(math.radians(d))
def dcos(d): return math.cos(math.radians(d))
def darccos(x): return math.degrees(math.acos(x)) if -1 <= x <= 1 else float('nan')
def fix(a, b): return a - b * math.floor(a / b)


def sun(jd):
    """Declination and equation of time (hours) for a Julian date."""
    d = jd - 2451545.0
    g = fix(357.529 + 0.98560028 * d, 360)
    q = fix(280.459 + 0.98564736 * d, 360)
    lon = fix(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g), 360)
    e = 23.439 - 0.00000036 * d
    decl = math.degrees(math.asin(dsin(e) * dsin(lon)))
    ra = fix(math.degrees(math.atan2(dcos(e) * dsin(lon), dcos(lon))) / 15.0, 24)
    return decl, q / 15.0 - ra


def day_times(day, lat, lng, tz, method, asr_factor=1):
    """Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha in hours of the zone's clock."""
    p = METHODS[method]
    jd = day.toordinal() + 1721424.5 - lng / (15.0 * 24.0)

    def noon(t):
        return fix(12 - sun(jd + t)[1], 24)

    def angle_time(angle, t, morning):
        decl = sun(jd + t)[0]
        v = (-dsin(angle) - dsin(decl) * dsin(lat)) / (dcos(decl) * dcos(lat))
        h = darccos(v) / 15.0
        return noon(t) - h if morning else noon(t) + h

    def asr(t):
        decl = sun(jd + t)[0]
        return angle_time(-math.degrees(math.atan(1.0 / (asr_factor + math.tan(math.radians(abs(lat - decl)))))),
                          t, False)

    t = [h / 24.0 for h in (5, 6, 12, 13, 18, 18, 18)]
    times = [angle_time(p[0], t[0], True), angle_time(0.833, t[1], True), noon(t[2]), asr(t[3]),
             angle_time(0.833, t[4], False), angle_time(p[2], t[5], False), angle_time(p[4], t[6], False)]
    times = [x + tz - lng / 15.0 for x in times]
    if p[1] == 1:
        times[5] = times[4] + p[2] / 60.0
    if p[3] == 1:
        times[6] = times[5] + p[4] / 60.0
    night = fix(times[1] - times[4], 24)  # high latitudes: the angle-based portion of the night
    for i, ang, ref, after in ((0, p[0], 1, False), (6, p[4] if p[3] == 0 else 18, 4, True),
                               (5, p[2] if p[1] == 0 else 4, 4, True)):
        limit = ang / 60.0 * night
        gap = fix(times[i] - times[ref], 24) if after else fix(times[ref] - times[i], 24)
        if math.isnan(times[i]) or gap > limit:
            times[i] = times[ref] + limit if after else times[ref] - limit
    return [fix(x, 24) for x in times]


def hhmm(hours, minutes=0):
    """DSolatCalc's display: rounded to the minute, then the offset in minutes."""
    total = (math.floor((hours + 0.5 / 60.0) * 60) + minutes) % (24 * 60)
    return '%02d:%02d' % (total // 60, total % 60)


def table_row(day, lat, lng, tz, method=3, asr_factor=1, offsets=None, daylight=0):
    o = offsets or {}
    t = day_times(day, lat, lng, tz + daylight, method, asr_factor)
    row = {'tarikh': day.isoformat(), 'Imsak': hhmm(t[0] - 10 / 60.0, o.get('Subuh', 0))}
    for name, x in zip(PRAYERS, (t[0], t[1], t[2], t[3], t[5], t[6])):
        row[name] = hhmm(x, o.get(name, 0))
    return row


def days_from(req, limit_max):
    try:
        start = datetime.date.fromisoformat(req.get('tarikh'))
    except ValueError:
        start = datetime.date.today()
    limit = max(1, min(req.int('limit', limit_max), limit_max))
    return [start + datetime.timedelta(days=i) for i in range(limit)]


# ---------------------------------------------------------------- Hijri (tabular)
def hijri(day):
    l = day.toordinal() + 1721425 - 1937808
    n = (l - 1) // 10631
    l = l - 10631 * n + 354
    j = ((10985 - l) // 5316) * ((50 * l) // 17719) + (l // 5670) * ((43 * l) // 15238)
    l = l - ((30 - j) // 15) * ((17719 * j) // 50) - (j // 16) * ((15238 * j) // 43) + 29
    m = (24 * l) // 709
    return 30 * n + j - 30, m, l - (709 * m) // 24


def month_length(req, country, y, m):
    """The length a user reported for the country (call 75), else the tabular one."""
    told = req.rows('SELECT max_day FROM hijri_months WHERE country_code = ? AND h_y = ? AND h_m = ?',
                    (country, y, m))
    if told:
        return told[0]['max_day']
    return 30 if m % 2 == 1 or (m == 12 and (14 + 11 * y) % 30 < 11) else 29


# ---------------------------------------------------------------- calls
def area_code(req):
    zone = zone_of(req.num('lat'), req.num('lng'))
    return {'areacode': zone['code'] if zone else ''}


def reverse_geocode(req):
    """The nearest named place of the zone list (the first name of the nearest zone)."""
    try:
        lat, lng = (float(x) for x in req.get('latlng').split(','))
    except ValueError:
        return {}
    zone = zone_of(lat, lng)
    if zone is None:
        return {}
    return {'city': zone['area'].split(',')[0].strip(), 'country': 'Malaysia', 'countryCode': 'MY', 'zip': '',
            'poscode': ''}


def solat_data(req):
    zone = zone_by_code(req.get('areacode'))
    if zone is None:
        return []
    return [table_row(d, zone['lat'], zone['lng'], zone['gmt']) for d in days_from(req, 65)]


def month_table(req):
    rows = solat_data(req)
    for row in rows:
        y, m, d = hijri(datetime.date.fromisoformat(row['tarikh']))
        row['hijri'] = '%02d-%02d-%d' % (d, m, y)
    return rows


def hijri_months(req):
    y, m, d = hijri(datetime.date.today())
    months = []
    for month in range(1, 13):
        diff = month_length(req, 'MY', y, month) - (30 if month % 2 == 1 else 29)
        months.append({'year': y, 'month': month, 'offset_symbol': {1: '>', -1: '<', -2: '<<'}.get(diff, '-')})
    return [{'id': '1050', 'hijri': months}]


def report_month_length(req):
    y, m, d = hijri(datetime.date.today())
    country = req.get('country_code') or 'MY'
    h_m, max_day = req.int('h_m'), req.int('imax_day')
    if 1 <= h_m <= 12 and 28 <= max_day <= 31:
        req.db.execute('INSERT OR REPLACE INTO hijri_months VALUES (?, ?, ?, ?, ?, ?)',
                       (country, y, h_m, max_day, req.get('userid'), now()))
    accumulate = sum(month_length(req, country, y, k) - (30 if k % 2 == 1 else 29) for k in range(1, 13))
    return [{'hijri_date': '%d-%02d-%02d' % (y, m, d), 'h_m': h_m, 'max_day': month_length(req, country, y, h_m),
             'accumulate': accumulate}]


def personal_row(row):
    row = dict(row)
    row.update(set=2, id=str(row['id']))
    return row


def world_times(req):
    """Times for any point with the method, Asr rule, offsets and clock asked; saved as a personal set on save=1."""
    lat, lng = req.num('lat'), req.num('lng')
    country = req.get('countrycode') or 'MY'
    zone = zone_of(lat, lng) if country == 'MY' else None
    method = req.int('calc') if req.int('calc') in METHODS else AUTO.get(country, 1)
    juristic = 2 if req.num('Juristic', 1) == 2 else 1
    gmt = req.num('gmt') if req.int('set') == 1 else (zone['gmt'] if zone else round(lng / 15.0))
    daylight = req.int('daylight')
    offsets = {name: req.int(name + 'OffsetMinute') for name in PRAYERS}
    summary = {'set': 1, 'calc': method, 'juris': str(float(juristic)), 'daylight': daylight, 'gmt': gmt,
               'countrycode': country, 'countryname': req.get('countryname'), 'locality': req.get('locality'),
               'calc_method': METHOD_NAMES[method], 'juristic': 'Hanafi' if juristic == 2 else 'Shafii',
               'zone': zone['code'] if zone else '', 'info': 'Computed for %.4f, %.4f, GMT%+g' % (lat, lng, gmt)}
    summary.update({name + 'OffsetMinute': v for name, v in offsets.items()})
    if req.get('save') == '1' and req.get('userid'):
        cur = req.db.execute('INSERT INTO personal_sets (userid, lat, lng, locality, countrycode, countryname, '
                             'calc_method, juristic, gmt, daylight, method, created) '
                             'VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
                             (req.get('userid'), lat, lng, req.get('locality'), country, req.get('countryname'),
                              method, juristic, gmt, daylight, 1 if req.get('country') == '1' else 0, now()))
        summary['meta_value'] = personal_row(req.rows('SELECT * FROM personal_sets WHERE id = ?',
                                                      (cur.lastrowid,))[0])
    return [summary] + [table_row(d, lat, lng, gmt, method, juristic, offsets, daylight) for d in days_from(req, 7)]


def personal_sets(req):
    return [personal_row(r) for r in req.rows('SELECT * FROM personal_sets WHERE userid = ? ORDER BY id DESC',
                                              (req.get('userid'),))]


def remove_personal_set(req):
    gone = req.db.execute('DELETE FROM personal_sets WHERE id = ?', (req.get('id'),)).rowcount
    return [{'id': req.get('id')}] if gone else []


ROUTES = {
    ('functions.php', '82'): area_code,
    ('areacode.php', '100'): reverse_geocode,
    ('solat/areacode.php', '100'): reverse_geocode,
    (SC, '83'): solat_data,
    ('apps/solatdata.php', None): month_table,
    ('actif_areacode.php', '1050'): hijri_months,
    (SC, '75'): report_month_length,
    (SC, '87'): world_times,
    (SC, '89'): personal_sets,
    (SC, '90'): remove_personal_set,
}
