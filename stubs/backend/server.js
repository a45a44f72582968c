// Stand-in for the app's backend, which can't be had here: one HTTPS server for all its host names,
// with users, sessions, bookings and credits in memory, seeded from seed.json.
const https = require('https'), fs = require('fs'), path = require('path'), crypto = require('crypto');
const dir = __dirname, tgt = path.join(dir, '../../target/stubs'), outbox = path.join(tgt, 'sms-outbox.log');
const sessions = {};
let S, otps, fail;

const fmt = d => d.toISOString().slice(0, 19).replace('T', ' ');
function load() {
    S = JSON.parse(fs.readFileSync(path.join(dir, 'seed.json'), 'utf8'));
    const now = Math.floor(Date.now() / 3600e3) * 3600e3;
    for (const b of S.bookings) {
        const [h, m] = b.dur.split(':').map(Number), s = new Date(now + b.start_h * 3600e3);
        [b.startdate, b.starttime] = fmt(s).split(' ');
        [b.enddate, b.endtime] = fmt(new Date(s.getTime() + ((b.days * 24 + h) * 60 + m) * 60e3)).split(' ');
        delete b.start_h;
    }
    for (const t of S.transactions) { t.timestamp = fmt(new Date(now + t.h * 3600e3)); delete t.h; }
    otps = {}; fail = null;
}

const byMobile = m => S.users.find(u => u.mobile === m);
const mine = (u, id) => S.bookings.find(b => b.user_id === u.id && b.id === id);
const upcoming = b => b && (b.status === 'pending' || b.status === 'confirmed');
const view = ({user_id, status, ...b}) => b;
const rides = (u, up) => S.bookings.filter(b => b.user_id === u.id && upcoming(b) === up).map(view);

const open = {
    '/token/exists': p => ({exists: byMobile(p.mobile) ? 1 : 0}),
    '/token/otp/send': p => {
        const code = String(crypto.randomInt(1e6)).padStart(6, '0'), line = `+${p.country_code}${p.mobile} ${code}`;
        otps[p.mobile] = code;
        console.log('SMS', line);
        fs.appendFileSync(outbox, line + '\n');
        return {success: 1};
    },
    '/token/otp/verify': p => ({success: p.otp && otps[p.mobile] === p.otp ? 1 : 0}),
    '/api/register_cust': p => {
        if (byMobile(p.mobile)) return [{response: 1}];
        S.users.push({id: Math.max(...S.users.map(u => u.id)) + 1, mobile: p.mobile, pwd: p.pwd,
            fname: p.fname, lname: p.lname, email: p.email || '', credit: 0});
        return [{response: 0}];
    },
    '/token/login': (p, res) => {
        const u = byMobile(p.mobile), a = crypto.randomUUID(), c = crypto.randomUUID();
        if (!u || u.pwd !== p.pwd) return res.statusCode = 401, {success: 0};
        sessions[a] = {id: u.id, csrf: c};
        res.setHeader('Set-Cookie', [`access_token_cookie=${a}; Path=/`, `csrf_access_token=${c}; Path=/`]);
        return {success: 1, user_fname: u.fname, user_lname: u.lname, user_email: u.email || 'E-Mail Unspecified',
            user_mobile: u.mobile, user_id: u.id};
    },
    '/stub/reset': () => (load(), {success: 1}),
    // Test-only: the next request is answered with this status and body, as a failing server would.
    '/stub/fail': p => (fail = {status: Number(p.status), body: p.body || ''}, {success: 1}),
    '/services/YOUR_WEBHOOK_PATH': (p, res, body) => {
        console.log('SLACK', JSON.stringify(JSON.parse(body || '{}').text));
        return 'ok';
    },
};

const authed = {
    '/token/login/set_fcm': (p, u) => (u.fcm_token = p.fcm_token, {success: 1}),
    '/api/profile/change_name': (p, u) => (u.fname = p.fname, u.lname = p.lname, {success: 1}),
    '/api/profile/change_email': (p, u) => (u.email = p.email, {success: 1}),
    '/api/profile/change_pwd': (p, u) => p.oldpwd === u.pwd && p.newpwd ? (u.pwd = p.newpwd, {success: 1}) : {success: 0},
    '/api/profile/emergency/get': (p, u) => u.emergency ? {emergency: u.emergency} : {},
    '/api/profile/emergency/set': (p, u) => (u.emergency = p.emergency, {success: 1}),
    '/api/user/credits/view': (p, u) => ({credit: u.credit}),
    '/api/user/credits/add': (p, u, res) => {
        const amt = Number(p.amount);
        if (!(amt > 0)) return res.statusCode = 400, {success: 0};
        u.credit += amt;
        S.transactions.push({user_id: u.id, amt, text: 'Credits added', timestamp: fmt(new Date()), payment_id: p.payment_id});
        return {success: 1, credit: u.credit};
    },
    '/api/user/trans_log': (p, u) => ({balance: u.credit,
        data: S.transactions.filter(t => t.user_id === u.id).map(({amt, text, timestamp}) => ({amt, text, timestamp}))}),
    '/api/user/pending_ride': (p, u) => ({data: rides(u, true)}),
    '/api/user/past_ride': (p, u) => ({success: 1, data: rides(u, false)}),
    '/api/decline/user': (p, u) => {
        const b = mine(u, p.booking_id);
        if (!upcoming(b)) return {success: 0};
        Object.assign(b, {status: 'cancelled', estimate: 0, canc_ch: 0});
        return {success: 1};
    },
    '/api/user/payment_switch': (p, u) => {
        const b = mine(u, p.book_id);
        if (!upcoming(b) || (!b.payment && u.credit <= 0)) return {success: 0};
        b.payment = b.payment ? 0 : 1;
        return {success: 1, payment: b.payment};
    },
    '/api/trip/user_rate': (p, u) => {
        const b = mine(u, p.book_id);
        if (!b) return {success: 0};
        Object.assign(b, {user_rating: Number(p.user_rating), user_comment: p.comment});
        return {success: 1, app_rate: b.user_rating >= 4 ? 1 : 0};
    },
};

function handle(req, res, body) {
    const url = req.url.split('?')[0], pic = url.match(/^\/static\/uploads\/([\w.-]+)$/);
    if (pic && S.bookings.some(b => b.driver_pic && b.driver_pic.endsWith(url)) && fs.existsSync(path.join(dir, pic[1]))) {
        res.setHeader('Content-Type', 'image/png');
        return res.end(fs.readFileSync(path.join(dir, pic[1])));
    }
    const p = Object.fromEntries(new URLSearchParams(body));
    if (fail && url !== '/stub/fail') return res.statusCode = fail.status, res.end(fail.body), fail = null;
    let r;
    if (open[url]) r = open[url](p, res, body);
    else if (authed[url]) {
        const m = /^Bearer (\S+)$/.exec(req.headers.authorization || ''), s = m && sessions[m[1]];
        const u = s && s.csrf === req.headers['x-csrf-token'] && S.users.find(x => x.id === s.id);
        r = u ? authed[url](p, u, res) : (res.statusCode = 401, {success: 0, msg: 'unauthorized'});
    } else r = (res.statusCode = 404, {success: 0, msg: 'not found'});
    res.setHeader('Content-Type', typeof r === 'string' ? 'text/plain' : 'application/json');
    res.end(typeof r === 'string' ? r : JSON.stringify(r));
}

load();
fs.writeFileSync(outbox, '');
https.createServer({key: fs.readFileSync(path.join(tgt, 'key.pem')), cert: fs.readFileSync(path.join(tgt, 'cert.pem'))}, (req, res) => {
    let body = '';
    req.setEncoding('utf8');
    req.on('data', c => body += c).on('end', () => {
        res.on('finish', () => console.log(req.method, req.headers.host + req.url, res.statusCode));
        try { handle(req, res, body); } catch (e) { console.error(e); res.statusCode = 500; res.end('{"success":0}'); }
    });
}).listen(process.env.PORT || 443, '127.0.0.1', () => console.log('backend stand-in on', process.env.PORT || 443));
