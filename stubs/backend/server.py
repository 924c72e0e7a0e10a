# Backend stand-in for the app's server: a small HTTP/JSON server that loads seed.json into memory and computes every answer from the request and that data.
import argparse, json, math, os, re, struct, threading, time, uuid, zlib
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlsplit

FMT = '%Y-%m-%d %H:%M:%S'
PREFIX = '/loyalty/v1/'
DB, TOKENS, OUTBOX, LOCK = {}, {}, [], threading.RLock()
TTL = 3600


class ApiError(Exception):
    def __init__(self, status, message, errors=None):
        super().__init__(message)
        self.status, self.message, self.errors = status, message, errors


def now(): return datetime.now()
def fmt(d): return d.strftime(FMT)
def expired(s): return bool(s) and datetime.strptime(s, FMT) < now()
def num(s): return int(float(s or 0))
def by_id(kind, i): return next((x for x in DB[kind] if x['id'] == i), None)


def get(kind, i, what='Record'):
    x = by_id(kind, i)
    if x is None: raise ApiError(404, '%s not found' % what)
    return x


def add(kind, rec):
    rec['id'] = max([x['id'] for x in DB[kind]] or [0]) + 1
    DB[kind].append(rec)
    return rec


def to_int(v, default=0):
    try: return int(v)
    except (TypeError, ValueError): return default


def invalid(errors):
    raise ApiError(422, next(iter(errors.values()))[0], errors)


# ---------------------------------------------------------------- tokens and mail

def issue_token(member_id):
    t = uuid.uuid4().hex
    TOKENS[t] = {'member_id': member_id, 'expires': time.time() + TTL, 'successor': None}
    return t


def send_mail(ctx, member, kind):
    token = uuid.uuid4().hex
    member.setdefault('mail_tokens', {})[kind] = token
    # At the server's root, where the app's manifest routes them.
    link = ctx.base[:-len(PREFIX)] + ('/verify-email?' if kind == 'verify' else '/reset-password?') + urlencode({'email': member['email'], 'token': token})
    OUTBOX.append({'to': member['email'], 'kind': kind, 'link': link, 'sent_at': fmt(now())})
    print('MAIL to %s (%s): %s' % (member['email'], kind, link), flush=True)


def mail_token(ctx, kind):
    m = next((x for x in DB['members'] if x['email'] == ctx.query.get('email')), None)
    if m is None or not ctx.query.get('token') or m.get('mail_tokens', {}).get(kind) != ctx.query['token']:
        raise ApiError(404, 'This link is invalid or has expired')
    del m['mail_tokens'][kind]
    m['verified'] = True
    return m


# ---------------------------------------------------------------- JSON shapes

def meta(ctx, member=None, items=None):
    c = DB['config']
    m = {'authentication': ctx.member is not None, 'cdn': ctx.base + 'storage/', 'timestamp': fmt(now()),
         'currency': DB['currency'], 'voucher_label': c['voucher_label'], 'points_label': c['points_label'],
         'entitlement_label': c['entitlement_label']}
    if member is not None:
        vs, es = items if items else (my_vouchers(member), my_entitlements(member))
        live = [v for v in vs if not v['is_used'] and not expired(v['expiry_date'])]
        value = [v for v in live if vdef(v)['voucher_type'] == 'Value']
        points = [v for v in live if vdef(v)['voucher_type'] == 'Points']
        m.update(voucher_balance=str(sum(num(v['balance']) for v in value)), vouchers_count=len(value),
                 points_balance=str(sum(num(v['balance']) for v in points)), points_count=len(points),
                 entitlements_count=len([e for e in es if not expired(e['expiry_date'])]))
    return m


def enum_text(group, value):
    return next((k for k, v in DB['enums'][group].items() if v == value), None)


def member_json(m):
    d = {k: m.get(k) for k in ('id', 'salutation_id', 'first_name', 'last_name', 'qr', 'email', 'mobile', 'address',
                               'gender', 'date_of_birth', 'job_title', 'marital_status', 'nationality', 'country_id',
                               'profile_picture', 'profile_status', 'created_at', 'preferred_venue_id')}
    country, nation, venue = by_id('countries', m.get('country_id')), by_id('countries', m.get('nationality')), by_id('venues', m.get('preferred_venue_id'))
    d.update(username=m['email'], updated_at=m.get('updated_at', m.get('created_at')), source='App',
             preferred_communication_method='Email', membership_level_id=None, membership_category_id=None, social_id=None,
             gender_text=enum_text('genders', m.get('gender')), marital_status_text=enum_text('marital_status', m.get('marital_status')),
             salutation_text=enum_text('salutations', m.get('salutation_id')), profile_status_text=m.get('profile_status'),
             country_text=country and country['name'], nationality_text=nation and nation['nationality'], enums=DB['enums'],
             preffered_venue=venue and {'id': venue['id'], 'name': venue['name'], 'icon_image': venue['icon_image']})
    return d


def distance(ctx, lat, lng):
    try: la, lo, lat, lng = float(ctx.query['lat']), float(ctx.query['lng']), float(lat), float(lng)
    except (KeyError, TypeError, ValueError): return None
    if la == 0 and lo == 0: return None
    p1, p2, dl = math.radians(la), math.radians(lat), math.radians(lng - lo)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return '%.3f' % (12742 * math.asin(math.sqrt(a)))


TAGS = {}


def tag_json(tid, order=None):
    t = TAGS[tid]
    d = {'id': tid, 'name': t['name'], 'icon': t['icon']}
    if order is None: d.update(entity_type_id=t['type_id'], status=1, created_at='2025-01-01 00:00:00', updated_at='2025-01-01 00:00:00')
    else: d['order'] = order
    return d


def entity_json(e, ctx):
    v = by_id('venues', e['venue_id'])
    d = {k: e.get(k) for k in ('id', 'entity_type_id', 'name', 'logo', 'description', 'location', 'address',
                               'bill_point_percentage', 'map_latitude', 'map_longitude')}
    d.update(status=True, venue=v, related_to_member=related(e, ctx.member), entity_primary_tag=tag_json(e['primary_tag_id']),
             distance=distance(ctx, e['map_latitude'] or v['map_latitude'], e['map_longitude'] or v['map_longitude']))
    return d


def entities_json(ids, ctx): return [entity_json(by_id('entities', i), ctx) for i in ids]
def vdef(v): return by_id('vouchers', v['voucher_id'])
def edef(e): return by_id('entitlements', e['entitlement_id'])


def voucher_json(d, ctx):
    r = {k: d[k] for k in ('id', 'name', 'description', 'partial_redemption', 'bill_point_percentage', 'value', 'image', 'voucher_type', 'quantity')}
    r['entities'] = entities_json(d['entity_ids'], ctx)
    return r


def entitlement_json(d, ctx):
    return {'id': d['id'], 'entitlement_id': d['id'], 'name': d['name'], 'description': d['description'],
            'image': d['image'], 'status': True, 'entities': entities_json(d['entity_ids'], ctx)}


def member_voucher_json(v, ctx):
    d = vdef(v)
    r = {k: d[k] for k in ('name', 'description', 'partial_redemption', 'value', 'bill_point_percentage', 'image')}
    r.update(id=v['id'], voucher_id=d['id'], balance=v['balance'], expiry_date=v['expiry_date'], is_expired=expired(v['expiry_date']),
             is_used=v['is_used'], status=not v['is_used'] and not expired(v['expiry_date']), created_at=v['created_at'],
             entities=entities_json(d['entity_ids'], ctx), currency=DB['currency'])
    return r


def member_entitlement_json(e, ctx):
    d = edef(e)
    return {'id': e['id'], 'entitlement_id': d['id'], 'name': d['name'], 'description': d['description'], 'image': d['image'],
            'expiry_date': e['expiry_date'], 'is_expired': expired(e['expiry_date']), 'status': not expired(e['expiry_date']),
            'entities': entities_json(d['entity_ids'], ctx)}


def program_json(p, ctx):
    vs = [v for v in DB['vouchers'] if v['program_id'] == p['id']]
    value, points = [v for v in vs if v['voucher_type'] == 'Value'], [v for v in vs if v['voucher_type'] == 'Points']
    ents = [e for e in DB['entitlements'] if e['program_id'] == p['id']]
    c = DB['config']
    r = dict(p, vouchers_count=sum(v['quantity'] for v in value), points_count=len(points), entitlements_count=len(ents),
             total_value=str(sum(num(v['value']) * v['quantity'] for v in value)), total_points=str(sum(num(v['value']) for v in points)),
             free=float(p['price']) == 0, non_member_vouchers_label=c['non_member_vouchers_label'],
             non_member_points_label=c['non_member_points_label'], non_member_entitlements_label=c['non_member_entitlements_label'],
             vouchers=[voucher_json(v, ctx) for v in value], points=[voucher_json(v, ctx) for v in points],
             entitlements=[entitlement_json(e, ctx) for e in ents])
    return r


def enrollment_json(en, ctx, detail=False):
    p, member = by_id('programs', en['program_id']), by_id('members', en['member_id'])
    vs, es = my_vouchers(member, en['id']), my_entitlements(member, en['id'])
    m = meta(ctx, member, (vs, es))
    r = {'id': en['id'], 'program_id': p['id'], 'name': p['name'], 'image': p['image'], 'description': p['description'],
         'start_time': en['start_time'], 'end_time': en['end_time'], 'voucher_balance': m['voucher_balance'],
         'points_balance': m['points_balance'], 'entitlements_count': m['entitlements_count'], 'is_expired': expired(en['end_time'])}
    if detail: r.update(items_json(vs, es, ctx))
    return r


def items_json(vs, es, ctx):
    return {'vouchers': [member_voucher_json(v, ctx) for v in vs if vdef(v)['voucher_type'] == 'Value'],
            'points': [member_voucher_json(v, ctx) for v in vs if vdef(v)['voucher_type'] == 'Points'],
            'entitlements': [member_entitlement_json(e, ctx) for e in es]}


# ---------------------------------------------------------------- member data

def my_enrollments(member, live=False):
    return [e for e in DB['enrollments'] if e['member_id'] == member['id'] and e['status'] == 'active'
            and not (live and expired(e['end_time']))]


def my_vouchers(member, enrollment_id=None, entity_id=None):
    return [v for v in DB['member_vouchers'] if v['member_id'] == member['id'] and enrollment_id in (None, v['enrollment_id'])
            and (entity_id is None or entity_id in vdef(v)['entity_ids'])]


def my_entitlements(member, enrollment_id=None, entity_id=None):
    return [e for e in DB['member_entitlements'] if e['member_id'] == member['id'] and enrollment_id in (None, e['enrollment_id'])
            and (entity_id is None or entity_id in edef(e)['entity_ids'])]


def program_entity_ids(pid):
    return {i for d in DB['vouchers'] + DB['entitlements'] if pid in (0, d['program_id']) for i in d['entity_ids']}


def related(e, member):
    return member is not None and any(e['id'] in program_entity_ids(en['program_id']) for en in my_enrollments(member, True))


def enroll(member, program, message):
    start = now()
    status = 'active' if program['member_self_activation'] else 'pending'
    en = add('enrollments', {'member_id': member['id'], 'program_id': program['id'], 'status': status, 'message': message,
                             'start_time': fmt(start), 'end_time': fmt(start + timedelta(days=program['validity_days']))})
    if status == 'active':
        for d in [v for v in DB['vouchers'] if v['program_id'] == program['id']]:
            for _ in range(d['quantity'] if d['voucher_type'] == 'Value' else 1):
                add('member_vouchers', {'member_id': member['id'], 'enrollment_id': en['id'], 'voucher_id': d['id'], 'balance': d['value'],
                                        'is_used': False, 'expiry_date': en['end_time'], 'created_at': en['start_time']})
        for d in [x for x in DB['entitlements'] if x['program_id'] == program['id']]:
            add('member_entitlements', {'member_id': member['id'], 'enrollment_id': en['id'], 'entitlement_id': d['id'], 'expiry_date': en['end_time']})
    return en


def account_state(email, ctx, resend=True):
    m = next((x for x in DB['members'] if x['email'].lower() == (email or '').strip().lower()), None)
    if m is None: raise ApiError(404, 'No account was found for this e-mail address')
    if m['profile_status'] != 'Active': raise ApiError(403, 'This account is inactive. Please contact support')
    if not m['verified']:
        if resend: send_mail(ctx, m, 'verify')
        raise ApiError(412, 'Your e-mail address is not verified. A verification link has been sent to %s' % m['email'])
    return m


def check_password(b, errors):
    p, c = b.get('password') or '', b.get('confirm_password')
    if len(p) < 6: errors['password'] = ['The password must be at least 6 characters.']
    elif c is not None and c != p: errors['confirm_password'] = ['The passwords do not match.']
    return p


def entity_list(ctx, pred):
    out = [entity_json(e, ctx) for e in DB['entities'] if pred(e)
           and to_int(ctx.query.get('venue_id')) in (0, e['venue_id'])]
    out.sort(key=lambda e: (float(e['distance']) if e['distance'] else 0, e['id']))
    return {'data': out, 'metadata': meta(ctx)}


# ---------------------------------------------------------------- handlers

def h_guest(ctx): return {'data': {'token': issue_token(None)}, 'metadata': meta(ctx)}


def h_login(ctx):
    m = next((x for x in DB['members'] if x['email'].lower() == str(ctx.body.get('email', '')).strip().lower()), None)
    if m is None or not m.get('password') or m['password'] != ctx.body.get('password'):
        invalid({'email': ['Invalid e-mail or password']})
    account_state(m['email'], ctx, resend=False)
    ctx.member = m
    return {'data': {'token': issue_token(m['id']), 'member': member_json(m)}, 'metadata': meta(ctx, m)}


def h_refresh(ctx):
    raw = ctx.headers.get('Authorization') or ''
    old = TOKENS.get(raw.replace('Bearer ', '').strip())
    if old is None: raise ApiError(401, 'Session expired. Please login again.')
    if not (old['successor'] and TOKENS[old['successor']]['expires'] > time.time()):
        old['successor'] = issue_token(old['member_id'])
    return {'new_token': old['successor'], 'status_code': 200}


def h_verify_member(ctx):
    m = account_state(ctx.body.get('query'), ctx)
    return {'data': {'id': m['id'], 'qr': m['qr'], 'email': m['email'], 'is_password_set': bool(m.get('password'))}, 'metadata': meta(ctx)}


def h_verify_link(ctx):
    m = mail_token(ctx, 'verify')
    return {'data': {'id': m['id'], 'qr': m['qr'], 'email': m['email'], 'is_password_set': bool(m.get('password'))}, 'metadata': meta(ctx)}


def h_forgot(ctx):
    m = account_state(ctx.body.get('email'), ctx)
    send_mail(ctx, m, 'reset')
    return {'message': 'A password reset link has been sent to %s' % m['email'], 'status_code': 200}


def set_password(m, ctx, message):
    errors = {}
    p = check_password(ctx.body, errors)
    if errors: invalid(errors)
    m['password'], m['updated_at'] = p, fmt(now())
    return {'data': {'message': message, 'member': member_json(m)}, 'metadata': meta(ctx)}


def h_set_password(ctx):
    m = get('members', to_int(ctx.body.get('id')), 'Member')
    own = ctx.member is not None and ctx.member['id'] == m['id']
    if not own and (not m['verified'] or m.get('password')): invalid({'id': ['The password for this account is already set']})
    return set_password(m, ctx, 'Your password has been set')


def h_reset_password(ctx):
    errors = {}
    check_password(ctx.body, errors)
    if errors: invalid(errors)
    return set_password(mail_token(ctx, 'reset'), ctx, 'Your password has been reset')


def h_config(ctx): return {'data': DB['config'], 'metadata': meta(ctx)}
def h_enums(ctx): return {'data': DB['enums']}
def h_countries(ctx): return {'data': DB['countries'], 'metadata': meta(ctx)}


def h_home(ctx):
    types = [{k: t[k] for k in ('id', 'name', 'image', 'order')} for t in DB['entity_types']]
    return {'data': {'announcements': sorted(DB['announcements'], key=lambda a: a['order']),
                     'entity_types': sorted(types, key=lambda t: t['order']), 'venues': DB['venues']}, 'metadata': meta(ctx)}


def h_profile(ctx): return {'data': member_json(ctx.member), 'metadata': meta(ctx, ctx.member)}


PROFILE_KEYS = ('salutation_id', 'first_name', 'last_name', 'mobile', 'address', 'gender', 'date_of_birth', 'job_title',
                'marital_status', 'nationality', 'country_id', 'preferred_venue_id')


def h_update_profile(ctx):
    b, errors = {k: v for k, v in ctx.body.items() if k in PROFILE_KEYS}, {}
    for k in ('first_name', 'last_name'):
        if k in b and not str(b[k] or '').strip(): errors[k] = ['The %s field is required.' % k.replace('_', ' ')]
    if b.get('mobile') and not re.fullmatch(r'\+?[0-9 ]{6,15}', str(b['mobile'])): errors['mobile'] = ['The mobile number is invalid.']
    for k, kind in (('country_id', 'countries'), ('nationality', 'countries'), ('preferred_venue_id', 'venues')):
        if b.get(k) and by_id(kind, to_int(b[k])) is None: errors[k] = ['The selected %s is invalid.' % k.replace('_', ' ')]
    for k, group in (('gender', 'genders'), ('salutation_id', 'salutations'), ('marital_status', 'marital_status')):
        if b.get(k) and to_int(b[k]) not in DB['enums'][group].values(): errors[k] = ['The selected %s is invalid.' % k.replace('_', ' ')]
    if errors: invalid(errors)
    ctx.member.update(b, updated_at=fmt(now()))
    return h_profile(ctx)


def h_prefer_venue(ctx):
    vid = to_int(ctx.body.get('preferred_venue_id'))
    if vid: get('venues', vid, 'Venue')
    ctx.member.update(preferred_venue_id=vid or None, updated_at=fmt(now()))
    return h_profile(ctx)


def h_member_vouchers(ctx):
    t = ctx.query.get('type')
    pick = lambda kind: [member_voucher_json(v, ctx) for v in my_vouchers(ctx.member) if vdef(v)['voucher_type'] == kind] if t in (None, kind) else []
    return {'data': {'value_vouchers': pick('Value'), 'points_vouchers': pick('Points')}, 'metadata': meta(ctx, ctx.member)}


def own(kind, i, ctx, what):
    x = by_id(kind, i)
    if x is None or x['member_id'] != ctx.member['id']: raise ApiError(404, '%s not found' % what)
    return x


def h_member_voucher(ctx): return {'data': member_voucher_json(own('member_vouchers', ctx.id, ctx, 'Voucher'), ctx), 'metadata': meta(ctx)}
def h_member_entitlements(ctx): return {'data': [member_entitlement_json(e, ctx) for e in my_entitlements(ctx.member)], 'metadata': meta(ctx)}
def h_member_entitlement(ctx): return {'data': member_entitlement_json(own('member_entitlements', ctx.id, ctx, 'Entitlement'), ctx), 'metadata': meta(ctx)}


def h_member_programs(ctx):
    mine = my_enrollments(ctx.member)
    taken = {e['program_id'] for e in mine if not expired(e['end_time'])}
    return {'data': {'member_programs': [enrollment_json(e, ctx) for e in mine],
                     'programs': [program_json(p, ctx) for p in DB['programs'] if p['id'] not in taken]}, 'metadata': meta(ctx, ctx.member)}


def h_member_program(ctx):
    en = own('enrollments', ctx.id, ctx, 'Membership')
    return {'data': enrollment_json(en, ctx, True), 'metadata': meta(ctx)}


def h_member_benefits(ctx):
    e, enr = get('entities', ctx.id, 'Entity'), to_int(ctx.query.get('member_program_id'))
    if enr: own('enrollments', enr, ctx, 'Membership')
    live = {x['id'] for x in my_enrollments(ctx.member, True)}
    vs = [v for v in my_vouchers(ctx.member, enr or None, e['id']) if enr or v['enrollment_id'] in live]
    es = [x for x in my_entitlements(ctx.member, enr or None, e['id']) if enr or x['enrollment_id'] in live]
    d = {k: e[k] for k in ('id', 'entity_type_id', 'name', 'logo', 'description', 'address', 'map_latitude', 'map_longitude')}
    d.update(status=True, **items_json(vs, es, ctx))
    return {'data': d, 'metadata': meta(ctx)}


def h_notifications(ctx):
    mine = [n for n in DB['notifications'] if n['member_id'] == ctx.member['id']]
    return {'data': sorted(mine, key=lambda n: n['sent_date'], reverse=True), 'metadata': meta(ctx)}


def h_notification(ctx):
    n = next((n for n in DB['notifications'] if n['member_id'] == ctx.member['id'] and ctx.id in (n['id'], n['notification_id'])), None)
    if n is None: raise ApiError(404, 'Notification not found')
    n['read'] = True
    return {'data': n}


def h_device(ctx):
    b, stamp = ctx.body, fmt(now())
    if not b.get('device_id') or not b.get('fcm_token'): invalid({'fcm_token': ['The device id and token are required.']})
    d = next((d for d in DB['devices'] if d['device_id'] == b['device_id']), None) or add('devices', {'device_id': b['device_id'], 'created_at': stamp})
    d.update(fcm_token=b['fcm_token'], device_type=b.get('device_type', 'Android'), registration_type=1,
             registration_id=ctx.member['id'], edition_id=None, event_id=None, updated_at=stamp)
    return {'message': 'Device registered', 'response': True, 'notification_user': d}


def h_support(ctx):
    t, msg = ctx.body.get('type'), str(ctx.body.get('message') or '').strip()
    if t not in ('Feedback', 'Suggestion', 'Issue'): invalid({'type': ['Please choose a feedback type.']})
    if not msg: invalid({'message': ['Please write a message.']})
    add('support_messages', {'member_id': ctx.member and ctx.member['id'], 'type': t, 'message': msg, 'created_at': fmt(now())})
    return {'message': 'Thank you, your %s has been received' % t.lower()}


def h_programs(ctx): return {'data': [program_json(p, ctx) for p in DB['programs']], 'metadata': meta(ctx)}
def h_program(ctx): return {'data': program_json(get('programs', ctx.id, 'Programme'), ctx), 'metadata': meta(ctx)}


def h_program_entities(ctx):
    if ctx.id: get('programs', ctx.id, 'Programme')
    ids = program_entity_ids(ctx.id)
    return entity_list(ctx, lambda e: e['id'] in ids)


def h_enroll_member(ctx):
    p = get('programs', ctx.id, 'Programme')
    for en in DB['enrollments']:
        if en['member_id'] == ctx.member['id'] and en['program_id'] == p['id'] and not expired(en['end_time']):
            invalid({'program_id': ['You are already enrolled in this programme' if en['status'] == 'active'
                                    else 'Your request for this programme is awaiting approval']})
    en = enroll(ctx.member, p, str(ctx.body.get('message') or ''))
    return {'message': 'You are now a member of %s' % p['name'] if en['status'] == 'active'
            else 'Your request to join %s has been sent' % p['name'], 'status_code': 200}


def h_enroll_guest(ctx):
    b, errors = ctx.body, {}
    for k in ('first_name', 'last_name', 'email', 'mobile'):
        if not str(b.get(k) or '').strip(): errors[k] = ['The %s field is required.' % k.replace('_', ' ')]
    email = str(b.get('email') or '').strip()
    if email and not re.fullmatch(r'[^@\s]+@[^@\s]+\.[^@\s]+', email): errors['email'] = ['The email must be a valid email address.']
    elif any(m['email'].lower() == email.lower() for m in DB['members']): errors['email'] = ['The email has already been taken.']
    if b.get('password') is not None: check_password(b, errors)
    p = b.get('program_id') and by_id('programs', to_int(b['program_id']))
    if b.get('program_id') and p is None: errors['program_id'] = ['The selected programme is invalid.']
    if errors: invalid(errors)
    m = add('members', {'salutation_id': to_int(b.get('salutation_id')) or None, 'first_name': b['first_name'], 'last_name': b['last_name'],
                        'email': email, 'password': b.get('password'), 'verified': False, 'profile_status': 'Active', 'mobile': b['mobile'],
                        'job_title': b.get('job_title'), 'nationality': to_int(b.get('nationality')) or None, 'created_at': fmt(now())})
    m['qr'] = 'FNR-%04d-%s' % (m['id'], m['first_name'].upper())
    if p: enroll(m, p, str(b.get('message') or ''))
    send_mail(ctx, m, 'verify')
    return {'message': 'Thank you for joining. Please verify your e-mail address %s to continue' % email, 'status_code': 200}


def h_voucher(ctx): return {'data': voucher_json(get('vouchers', ctx.id, 'Voucher'), ctx), 'metadata': meta(ctx)}
def h_entitlement(ctx): return {'data': entitlement_json(get('entitlements', ctx.id, 'Entitlement'), ctx), 'metadata': meta(ctx)}


def h_entity_types(ctx):
    return {'data': [{'id': t['id'], 'name': t['name'], 'image': t['image'], 'tags': t['tags']}
                     for t in sorted(DB['entity_types'], key=lambda t: t['order'])], 'metadata': meta(ctx)}


def h_entities(ctx):
    tid = to_int(ctx.query.get('entity_type_id'))
    return entity_list(ctx, lambda e: tid in (0, e['entity_type_id']))


def h_search(ctx):
    q = ctx.query.get('q', '').strip().lower()
    text = lambda e: ' '.join([e['name'], e['description'], by_id('entity_types', e['entity_type_id'])['name']] + [TAGS[t]['name'] for t in e['tag_ids']])
    return entity_list(ctx, lambda e: q in text(e).lower())


def h_filter(ctx):
    wanted = {}
    for t in ctx.body.get('entity_types') or []:
        wanted.setdefault(to_int(t.get('id')), set()).update(to_int(x.get('id')) for x in t.get('tags') or [])
    wanted.pop(0, None)

    def match(e):
        if not wanted: return True
        sel = wanted.get(e['entity_type_id'])
        return sel is not None and (not sel or bool(sel & set(e['tag_ids'])))
    return entity_list(ctx, match)


def h_entity(ctx):
    e = get('entities', ctx.id, 'Entity')
    d, m = entity_json(e, ctx), ctx.member
    d.pop('bill_point_percentage')
    live = {x['id'] for x in my_enrollments(m, True)} if m else set()
    vs = [v for v in my_vouchers(m, None, e['id']) if v['enrollment_id'] in live] if m else []
    es = [x for x in my_entitlements(m, None, e['id']) if x['enrollment_id'] in live] if m else []
    taken = {x['program_id'] for x in my_enrollments(m, True)} if m else set()
    d.update(items_json(vs, es, ctx),
             programs=[program_json(p, ctx) for p in DB['programs'] if p['id'] not in taken and e['id'] in program_entity_ids(p['id'])],
             entity_images=[{'id': i + 1, 'image': img, 'order': i + 1} for i, img in enumerate(e['images'])],
             entity_tags=[tag_json(t, i + 1) for i, t in enumerate(e['tag_ids'])],
             entity_menu_services=[dict(s, id=i + 1, order=i + 1) for i, s in enumerate(e['menu'])],
             related_entities=[entity_json(x, ctx) for x in DB['entities'] if x['id'] != e['id']
                               and (x['venue_id'] == e['venue_id'] or x['primary_tag_id'] == e['primary_tag_id'])])
    return {'data': d, 'metadata': meta(ctx)}


def h_benefits(ctx):
    e, pid = get('entities', ctx.id, 'Entity'), to_int(ctx.query.get('program_id'))
    if pid: get('programs', pid, 'Programme')
    vs = [v for v in DB['vouchers'] if pid in (0, v['program_id']) and e['id'] in v['entity_ids']]
    es = [x for x in DB['entitlements'] if pid in (0, x['program_id']) and e['id'] in x['entity_ids']]
    return {'data': {'vouchers': [voucher_json(v, ctx) for v in vs if v['voucher_type'] == 'Value'],
                     'points': [voucher_json(v, ctx) for v in vs if v['voucher_type'] == 'Points'],
                     'entitlements': [entitlement_json(x, ctx) for x in es]}, 'metadata': meta(ctx)}


def h_venues(ctx): return {'data': DB['venues'], 'metadata': meta(ctx)}
def h_venue(ctx): return {'data': get('venues', ctx.id, 'Venue'), 'metadata': meta(ctx)}
def h_outbox(ctx): return {'data': [x for x in OUTBOX if ctx.query.get('email') in (None, x['to'])]}
def h_dev_support(ctx): return {'data': DB.get('support_messages', [])}


def h_dev_config(ctx):
    DB['config'].update({k: v for k, v in ctx.body.items() if k in DB['config']})
    return {'data': DB['config']}


def h_expire(ctx):
    for t in TOKENS.values(): t['expires'] = 0
    return {'message': '%d tokens expired' % len(TOKENS)}


# (method, path, handler, access): access None = no token, 'G' = guest or member token, 'M' = member token
ROUTES = [(m, re.compile('^' + p.replace('{id}', r'(\d+)') + '$'), h, a) for m, p, h, a in [
    ('POST', 'auth/guest', h_guest, None), ('POST', 'auth/login', h_login, 'G'), ('POST', 'auth/refresh', h_refresh, None),
    ('GET', 'app/config', h_config, 'G'), ('GET', 'app/enums', h_enums, 'G'), ('GET', 'countries', h_countries, 'G'),
    ('GET', 'home', h_home, 'G'), ('POST', 'members/verify', h_verify_member, 'G'), ('POST', 'verify-email', h_verify_link, None),
    ('POST', 'password/forgot', h_forgot, None), ('POST', 'password/set', h_set_password, 'G'), ('POST', 'reset-password', h_reset_password, None),
    ('GET', 'member/profile', h_profile, 'M'), ('PUT', 'member/profile', h_update_profile, 'M'),
    ('PUT', 'member/preferred-venue', h_prefer_venue, 'M'), ('GET', 'member/vouchers', h_member_vouchers, 'M'),
    ('GET', 'member/vouchers/{id}', h_member_voucher, 'M'), ('GET', 'member/entitlements', h_member_entitlements, 'M'),
    ('GET', 'member/entitlements/{id}', h_member_entitlement, 'M'), ('GET', 'member/programs', h_member_programs, 'M'),
    ('GET', 'member/programs/{id}', h_member_program, 'M'), ('GET', 'member/entities/{id}/benefits', h_member_benefits, 'M'),
    ('GET', 'member/notifications', h_notifications, 'M'), ('GET', 'member/notifications/{id}', h_notification, 'M'),
    ('POST', 'member/devices', h_device, 'M'), ('POST', 'support', h_support, 'G'),
    ('GET', 'programs', h_programs, 'G'), ('GET', 'programs/{id}', h_program, 'G'), ('GET', 'programs/{id}/entities', h_program_entities, 'G'),
    ('POST', 'programs/{id}/enroll', h_enroll_member, 'M'), ('POST', 'enrollments/guest', h_enroll_guest, 'G'),
    ('GET', 'vouchers/{id}', h_voucher, 'G'), ('GET', 'entitlements/{id}', h_entitlement, 'G'),
    ('GET', 'entity-types', h_entity_types, 'G'), ('GET', 'entities', h_entities, 'G'), ('GET', 'entities/search', h_search, 'G'),
    ('POST', 'entities/filter', h_filter, 'G'), ('GET', 'entities/{id}', h_entity, 'G'), ('GET', 'entities/{id}/benefits', h_benefits, 'G'),
    ('GET', 'venues', h_venues, 'G'), ('GET', 'venues/{id}', h_venue, 'G'),
    ('GET', '_dev/outbox', h_outbox, None), ('GET', '_dev/support', h_dev_support, None), ('POST', '_dev/config', h_dev_config, None), ('POST', '_dev/expire-tokens', h_expire, None)]]
OPEN_WHEN_DISABLED = {'auth/guest', 'auth/refresh', 'app/config'}


def png(rgb, size=64):
    row = b'\x00' + bytes(rgb) * size
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * size)) + chunk(b'IEND', b''))


class Ctx:
    pass


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def send(self, status, body, ctype='application/json; charset=utf-8'):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_any(self):
        url = urlsplit(self.path)
        path = url.path[len(PREFIX):] if url.path.startswith(PREFIX) else url.path.lstrip('/')
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        if self.command == 'GET' and path.startswith('storage/'):
            return self.send(200, png([50 + zlib.crc32(path.encode()) % 150, 120, 180]), 'image/png')
        ctx = Ctx()
        ctx.query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        ctx.headers, ctx.base, ctx.member = self.headers, 'http://%s%s' % (self.headers.get('Host', 'localhost'), PREFIX), None
        try:
            try: ctx.body = json.loads(raw) if raw.strip() else {}
            except ValueError: raise ApiError(422, 'The request body is not valid JSON')
            if not isinstance(ctx.body, dict): ctx.body = {}
            found = [(r, h, a) for m, r, h, a in ROUTES if r.match(path) and m == self.command]
            if not found:
                known = any(r.match(path) for _, r, _, _ in ROUTES)
                raise ApiError(405 if known else 404, 'Invalid Request' if known else 'Not found')
            r, h, access = found[0]
            ctx.id = to_int((r.match(path).groups() or [0])[0])
            with LOCK:
                if DB['config']['status'] == 0 and path not in OPEN_WHEN_DISABLED and not path.startswith('_dev/'):
                    raise ApiError(503, 'The app is under maintenance. Please try again later')
                if access:
                    token = (self.headers.get('Authorization') or '').replace('Bearer ', '').strip()
                    t = TOKENS.get(token)
                    if t is None: raise ApiError(401, 'Session expired. Please login again.')
                    if t['expires'] < time.time(): raise ApiError(401, 'Token expired')
                    ctx.member = by_id('members', t['member_id'])
                    if access == 'M' and ctx.member is None: raise ApiError(401, 'Please sign in as a member')
                self.send(200, h(ctx))
        except ApiError as e:
            body = {'message': e.message, 'status_code': e.status}
            if e.errors: body['error'] = e.errors
            self.send(e.status, body)
        except Exception as e:
            self.send(500, {'message': 'Something went wrong: %s' % e, 'status_code': 500})
            raise

    do_GET = do_POST = do_PUT = handle_any


def load(seed):
    with open(seed, encoding='utf-8') as f: DB.update(json.load(f))
    for k in ('devices', 'support_messages'): DB.setdefault(k, [])
    for t in DB['entity_types']:
        for g in t['tags']: TAGS[g['id']] = dict(g, type_id=t['id'])


if __name__ == '__main__':
    ap = argparse.ArgumentParser(description='Backend stand-in for the loyalty app')
    ap.add_argument('--port', type=int, default=8765)
    args = ap.parse_args()
    load(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'seed.json'))
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('Loyalty backend stand-in on http://127.0.0.1:%d%s' % (args.port, PREFIX), flush=True)
    try: server.serve_forever()
    except KeyboardInterrupt: pass
