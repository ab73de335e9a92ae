# Stands in for the app's own server (not here): menus, menu ratings and the order cart of a venue.
import posts
from server import SC, CAFE, AF, page, distance_km, now

SCHEMA = '''
CREATE TABLE IF NOT EXISTS menus (menuid INTEGER PRIMARY KEY, venueid INTEGER, user_id TEXT, name TEXT,
    menu_desc TEXT DEFAULT '', menu_category TEXT DEFAULT 'FOOD', sub_category TEXT DEFAULT '',
    price_unit REAL DEFAULT 0, def_quantity REAL DEFAULT 1, share INTEGER DEFAULT 0,
    menu_status TEXT DEFAULT 'ACTIVE', url_link TEXT DEFAULT '', created TEXT);
CREATE TABLE IF NOT EXISTS menu_ratings (id INTEGER PRIMARY KEY, user_id TEXT, menuid INTEGER, rating REAL,
    comment TEXT DEFAULT '', created TEXT, UNIQUE (user_id, menuid));
CREATE TABLE IF NOT EXISTS orders (orderid INTEGER PRIMARY KEY, venueid INTEGER, user_id TEXT,
    tableid TEXT DEFAULT '', order_status TEXT DEFAULT 'DRAFT', service_charge_rate REAL, govt_tax_rate REAL,
    currency TEXT, no_decimal_pre INTEGER DEFAULT 0, created TEXT);
CREATE TABLE IF NOT EXISTS order_items (id INTEGER PRIMARY KEY, orderid INTEGER, menuid INTEGER, quantity REAL,
    take_away INTEGER DEFAULT 0, notes TEXT DEFAULT '');
'''

MENU = '''SELECT m.*, m.menuid AS id, m.user_id AS userid, u.nickname, u.user_login, u.user_motto, u.profile_url,
    v.name AS cafe_name, v.backgnd_url AS cafe_url_link, v.locality AS cafe_locality, v.city AS cafe_city,
    v.venue_status, v.lat AS vlat, v.lng AS vlng, v.currency,
    (SELECT IFNULL(AVG(rating), 0) FROM menu_ratings r WHERE r.menuid = m.menuid) AS rating,
    (SELECT COUNT(*) FROM menu_ratings r WHERE r.menuid = m.menuid) AS total_rating,
    (SELECT IFNULL(MAX(rating), 0) FROM menu_ratings r WHERE r.menuid = m.menuid AND r.user_id = ?) AS myrating{}
    FROM menus m LEFT JOIN users u ON u.id = m.user_id LEFT JOIN venues v ON v.venueid = m.venueid '''


def menus(req, where, args=(), cols=''):
    """Menu items as the app reads them: item, creator, venue, average rating and the caller's own."""
    rows = req.rows(MENU.format(cols) + where, (req.get('userid'),) + tuple(args))
    for row in rows:
        row.update(currency=row['currency'] or 'RM', currency_format='%.2f', menu_type=row['menu_category'],
                   rating_value=row['rating'], url_link2=row['url_link'], displayname=row['nickname'],
                   subcategory='MENUITEM')
        if req.get('lat') and req.get('lng') and row['vlat'] is not None:
            row['distance'] = round(distance_km(req.num('lat'), req.num('lng'), row['vlat'], row['vlng']), 3)
    return rows


def menu_detail(req):
    return menus(req, 'WHERE m.menuid = ?', (req.get('menuid'),))


def edit_menu(req):
    req.db.execute('UPDATE menus SET name = ?, menu_desc = ?, sub_category = ?, menu_category = ?, price_unit = ? '
                   'WHERE menuid = ? AND user_id = ?', (req.get('menu_name'), req.get('menu_desc'),
                                                        req.get('sub_category'), req.get('menu_type') or 'FOOD',
                                                        req.num('price_unit'), req.get('menuid'), req.get('userid')))
    return menu_detail(req)


def venue_menus(req):
    return page(menus(req, 'WHERE m.venueid = ? ORDER BY m.menuid DESC', (req.get('venueid'),)), req, cursor='idd')


def user_menus(req):
    return page(menus(req, 'WHERE m.user_id = ? ORDER BY m.menuid DESC', (req.get('profile_id'),)), req)


def orderable_menus(req):
    return page(menus(req, "WHERE m.venueid = ? AND m.menu_status = 'ACTIVE' ORDER BY m.menuid",
                      (req.get('venueid'),)), req)


def raters(req):
    rows = req.rows('SELECT r.id, r.user_id, r.user_id AS userid, r.rating, u.nickname, u.profile_url '
                    'FROM menu_ratings r LEFT JOIN users u ON u.id = r.user_id WHERE r.menuid = ? ORDER BY r.id DESC',
                    (req.get('menuid'),))
    return page(rows, req)


def menu_posts(req):
    """50: the posts about a menu item, newest first."""
    return page([posts.post_row(req, p) for p in req.rows('SELECT * FROM posts WHERE menuid = ? ORDER BY post_ID DESC',
                                                           (req.get('menuid'),))], req)


def venue_ratings(req):
    rows = req.rows('SELECT r.id, r.rating, r.user_id AS userid, u.nickname, u.user_login, u.profile_url, m.name, '
                    'm.menuid, m.venueid, m.url_link FROM menu_ratings r JOIN menus m ON m.menuid = r.menuid '
                    'LEFT JOIN users u ON u.id = r.user_id WHERE m.venueid = ? ORDER BY r.id DESC',
                    (req.get('venueid'),))
    return page(rows, req)


def rate(req):
    if not menu_detail(req):
        return []
    req.db.execute('INSERT OR REPLACE INTO menu_ratings (user_id, menuid, rating, comment, created) '
                   'VALUES (?, ?, ?, ?, ?)',
                   (req.get('userid'), req.get('menuid'), req.num('set_rating'), req.get('comment'), now()))
    row = menu_detail(req)[0]
    return [{'menuid': row['menuid'], 'rating': row['rating'], 'total_rating': row['total_rating'],
             'myrating': row['myrating']}]


def save_menu(req, url_link=None):
    """66 and the image upload: a new item, an edit of the caller's item, or its removal."""
    menuid = req.get('menuid')
    if menuid and req.get('delete') == '1':
        req.db.execute('DELETE FROM menus WHERE menuid = ? AND user_id = ?', (menuid, req.get('userid')))
        return [{'menuid': menuid, 'deleted': 1}]
    values = (req.get('menuname'), req.get('menu_desc'), req.get('menu_type') or 'FOOD', req.get('sub_category'),
              req.num('price_unit'), req.num('def_quantity', 1.0), req.int('share'))
    if menuid:
        req.db.execute('UPDATE menus SET name = ?, menu_desc = ?, menu_category = ?, sub_category = ?, price_unit = ?, '
                       'def_quantity = ?, share = ? WHERE menuid = ? AND user_id = ?',
                       values + (menuid, req.get('userid')))
    else:
        menuid = str(req.db.execute('INSERT INTO menus (name, menu_desc, menu_category, sub_category, price_unit, '
                                    'def_quantity, share, venueid, user_id, created) '
                                    'VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
                                    values + (req.get('venueid'), req.get('userid'), now())).lastrowid)
    if url_link:
        req.db.execute('UPDATE menus SET url_link = ? WHERE menuid = ?', (url_link, menuid))
    return [{'menuid': menuid, 'filename': (url_link or '').rsplit('/', 1)[-1]}]


def upload_menu_item(req):
    upload = req.files.get('uploadedfile')
    return save_menu(req, req.store_file(upload[1], upload[0]) if upload else None)


# The cart: one draft order per user (profile_id) and venue.

def owner(req):
    return req.get('profile_id') or req.get('userid')


def venue_of(req):
    found = req.rows('SELECT * FROM venues WHERE venueid = ?', (req.get('venueid'),))
    return found[0] if found else {}


def draft(req):
    """The owner's draft at the venue, made when there is none."""
    args = (req.get('venueid'), owner(req))
    found = req.rows("SELECT * FROM orders WHERE venueid = ? AND user_id = ? AND order_status = 'DRAFT'", args)
    if not found:
        req.db.execute('INSERT INTO orders (venueid, user_id, created) VALUES (?, ?, ?)', args + (now(),))
        return draft(req)
    return found[0]


def lines(req, order, line_id=None):
    rows = menus(req, 'JOIN order_items i ON i.menuid = m.menuid WHERE i.orderid = ? AND (? IS NULL OR i.id = ?) '
                 'ORDER BY i.id', (order['orderid'], line_id, line_id),
                 ', i.id AS line_id, i.quantity, i.take_away, i.notes')
    for row in rows:
        mine = req.rows('SELECT comment FROM menu_ratings WHERE menuid = ? AND user_id = ?',
                        (row['menuid'], req.get('userid')))
        row.update(cmd=3, id=row['line_id'], def_quantity=row['quantity'], comment=mine[0]['comment'] if mine else '')
    return rows


def summary(req, order):
    """Sub-total from the lines' prices; service charge and tax at the order's rates (else the venue's);
    the total rounded to 0.05 (or to whole units when no_decimal_pre)."""
    venue = venue_of(req)
    sc_rate, tax_rate = (order[k] if order[k] is not None else venue.get(k) or 0
                         for k in ('service_charge_rate', 'govt_tax_rate'))
    items = req.rows('SELECT i.quantity, m.price_unit FROM order_items i JOIN menus m ON m.menuid = i.menuid '
                     'WHERE i.orderid = ?', (order['orderid'],))
    sub_total = round(sum(i['quantity'] * i['price_unit'] for i in items), 2)
    service_charge = round(sub_total * sc_rate / 100, 2)
    govt_tax = round(sub_total * tax_rate / 100, 2)
    gross = sub_total + service_charge + govt_tax
    total = round(gross) if order['no_decimal_pre'] else round(round(gross * 20) / 20, 2)
    admin = venue.get('user_id') == req.get('userid') or bool(req.rows(
        'SELECT 1 FROM venue_members WHERE venueid = ? AND user_id = ? AND member_status = 2',
        (req.get('venueid'), req.get('userid'))))
    return {'cmd': 2, 'orderid': order['orderid'], 'tableid': order['tableid'], 'order_status': order['order_status'],
            'lock_change': '0' if order['order_status'] in ('DRAFT', 'ORDERED') else '1', 'edit_disabled': '0',
            'order_flow_ready': str(venue.get('order_flow_ready') or 0), 'total_menu': len(items),
            'admin': '1' if admin else '0', 'lock_charge_update': '0' if admin else '1',
            'currency': order['currency'] or venue.get('currency') or 'RM',
            'no_decimal_pre': str(order['no_decimal_pre']), 'sub_total': sub_total,
            'service_charge': service_charge, 'govt_tax': govt_tax, 'rounding_value': round(total - gross, 2),
            'total_amount': total, 'service_charge_rate': sc_rate, 'govt_tax_rate': tax_rate}


def cart(req):
    order = draft(req)
    venue = dict(venue_of(req), cmd=1)
    if req.get('lat') and req.get('lng') and venue.get('lat') is not None:
        venue['distance'] = distance_km(req.num('lat'), req.num('lng'), venue['lat'], venue['lng']) / 1.609344
    return [venue, summary(req, order)] + lines(req, order)


def add_line(req):
    order = draft(req)
    req.db.execute('UPDATE orders SET tableid = ? WHERE orderid = ?', (req.get('tableid'), order['orderid']))
    values = (req.num('quantity', 1.0), req.int('take_away'), req.get('notes'))
    if req.get('id'):
        line_id = req.get('id')
        req.db.execute('UPDATE order_items SET quantity = ?, take_away = ?, notes = ? WHERE id = ? AND orderid = ?',
                       values + (line_id, order['orderid']))
    else:
        line_id = req.db.execute('INSERT INTO order_items (quantity, take_away, notes, orderid, menuid) '
                                 'VALUES (?, ?, ?, ?, ?)', values + (order['orderid'], req.get('menuid'))).lastrowid
    order = draft(req)
    return [{'cmd': 1, 'tableid': order['tableid']}] + lines(req, order, line_id) + [summary(req, order)]


def remove_line(req):
    order = draft(req)
    req.db.execute('DELETE FROM order_items WHERE id = ? AND orderid = ?', (req.get('oid'), order['orderid']))
    return [summary(req, order)]


def charges(req):
    order = draft(req)
    req.db.execute('UPDATE orders SET service_charge_rate = ?, govt_tax_rate = ?, currency = ?, no_decimal_pre = ? '
                   'WHERE orderid = ?', (req.num('service_charge'), req.num('govt_tax'), req.get('currency'),
                                         1 if req.get('no_decimal_pre') == '1' else 0, order['orderid']))
    return [summary(req, draft(req))]


def cancel_order(req):
    """78, the cart's cancel button: the draft is dropped; the cart then reloads a fresh one."""
    order = draft(req)
    req.db.execute("UPDATE orders SET order_status = 'CANCELLED' WHERE orderid = ?", (order['orderid'],))
    return [{'orderid': order['orderid'], 'order_status': 'CANCELLED'}]


def place_order(req):
    order = draft(req)
    req.db.execute("UPDATE orders SET order_status = 'ORDERED', tableid = ? WHERE orderid = ?",
                   (req.get('tableid'), order['orderid']))
    return [{'orderid': order['orderid'], 'order_status': 'ORDERED'}]


ROUTES = {
    (SC, '47'): edit_menu,
    (SC, '48'): menu_detail,
    (SC, '54'): menu_detail,
    (SC, '49'): raters,
    (SC, '50'): menu_posts,
    (SC, '51'): venue_ratings,
    (AF, '53'): venue_menus,
    (SC, '52'): user_menus,
    (SC, '10'): rate,
    (CAFE, '10'): rate,
    (CAFE, '66'): save_menu,
    ('bravivex/upload_menuitem.php', None): upload_menu_item,
    (SC, '72'): cart,
    (SC, '74'): orderable_menus,
    (SC, '73'): add_line,
    (SC, '76'): remove_line,
    (SC, '77'): charges,
    (SC, '78'): cancel_order,
    (SC, '79'): place_order,
}
