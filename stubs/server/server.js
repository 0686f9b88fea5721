// Stand-in for the app's HTTP server, which can't be had: a small working replacement that answers
// every endpoint the app calls from data.json beside it. All requests are JSON POSTs; every answer has
// "msg": "success", "failed" (with "reason") or "error". Changes (passwords, sessions) live in memory.
// Start: node stubs/server/server.js [port] [data file]   (port 8888 by default)
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const port = Number(process.argv[2] || 8888);
const data = JSON.parse(fs.readFileSync(process.argv[3] || path.join(__dirname, 'data.json'), 'utf8'));
const sessions = new Map(); // token -> e-mail

const sha1 = (text) => crypto.createHash('sha1').update(text, 'utf8').digest('hex');
const failed = (reason) => ({ msg: 'failed', reason });
const user = (email) => data.users.find((u) => u.email === email);
const location = (name) => data.locations.find((l) => l.name.toLowerCase() === String(name).toLowerCase());
const turbinesAt = (loc) => data.turbines.filter((t) => t.location === loc.name);
const round = (x) => String(Math.round(x * 100) / 100);
const sum = (values) => values.reduce((a, b) => a + b, 0);

function locationData() {
  return data.locations.map((l) => ({
    name: l.name,
    windCount: turbinesAt(l).length,
    ATemp: l.station.ATemp.value,
    AP: l.station.AP.value,
    AH: l.station.AH.value,
    WS: l.station.WS.value,
  }));
}

function totals() {
  const p = data.turbines.map((t) => Number(t.TAP.value));
  const q = data.turbines.map((t) => Number(t.TRCTP));
  return [
    { name: 'Energy', unit: data.turbines[0].CUME.unit, value: round(sum(data.turbines.map((t) => Number(t.CUME.value)))) },
    { name: 'Reactive Power', unit: 'kVAr', value: round(sum(q)) },
    { name: 'Power', unit: data.turbines[0].TAP.unit, value: round(sum(p)) },
    { name: 'Apparent Power', unit: 'kVA', value: round(sum(p.map((x, i) => Math.hypot(x, q[i])))) },
  ];
}

const open = {
  '/login': (req) => {
    const u = user(req.username);
    if (!u) return failed('User not found');
    if (u.password !== req.password) return failed('Invalid password');
    const token = crypto.randomBytes(16).toString('hex');
    sessions.set(token, u.email);
    return { msg: 'success', userInfo: { _id: u.email, firstName: u.firstName, lastName: u.lastName, token, timeStamp: String(Date.now()), status: u.status } };
  },
  '/forgotPassword': (req) => {
    const u = user(req.email);
    if (!u) return failed('E-mail not registered');
    const password = crypto.randomBytes(4).toString('hex');
    u.password = sha1(password);
    u.status = 'forgotPassword';
    console.log(`new password for ${u.email}: ${password}`); // it cannot mail
    return { msg: 'success' };
  },
  '/resetPassword': (req) => {
    const u = user(req.email);
    if (!u) return failed('E-mail not registered');
    if (u.password !== req.password) return failed('Old password is wrong');
    u.password = sha1(String(req.newpassword));
    u.status = 'active';
    return { msg: 'success' };
  },
};

const withSession = {
  '/getDashboardData': () => ({ msg: 'success', locationData: locationData() }),
  '/getDashboardTotal': () => ({ msg: 'success', total: totals(), locationData: locationData() }),
  '/getNavigationBar': () => ({
    msg: 'success',
    NavigationInfo: [{
      locationInfo: data.locations.map((l) => ({
        name: l.name,
        windTurbinesInfo: turbinesAt(l).map((t) => ({ name: t.name, latitude: t.latitude, longitude: t.longitude, description: t.description })),
      })),
    }],
  }),
  '/getWtByLocation': (req) => {
    const l = location(req.location);
    if (!l) return failed('Unknown location');
    return { msg: 'success', windTurbineData: turbinesAt(l).map((t) => ({ name: t.name, CUME: t.CUME.value, TAP: t.TAP.value, WS: t.WS, SWITCH: t.SWITCH })) };
  },
  '/getWtData': (req) => {
    const l = location(req.location);
    if (!l) return failed('Unknown location');
    const t = turbinesAt(l).find((x) => x.name === req.wtName);
    if (!t) return failed('Unknown turbine');
    const { TAP, CUME, SWITCH, TRCTP, RSpd, TS, PF, VL1, VL2, IL1, IL2, HZ } = t;
    return {
      msg: 'success',
      windTurbineData: { TAP, CUME, SWITCH, TRCTP, RSpd, TS, PF, VL1, VL2, IL1, IL2, HZ },
      windTurbineDetail: { name: t.name, vendor: t.vendor, description: t.description, model: t.model },
    };
  },
  '/getWsDetail': (req) => {
    const l = location(req.location);
    if (!l) return failed('Unknown location');
    return { msg: 'success', LastMonthSummary: l.lastMonthSummary.map((value) => ({ value: String(value) })), windStationDetails: l.station };
  },
};

function answer(url, req) {
  if (open[url]) return open[url](req);
  if (!withSession[url]) return null;
  if (!req._id || sessions.get(req.token) !== req._id) return failed('Invalid session, please log in again');
  return withSession[url](req);
}

http.createServer((request, response) => {
  let body = '';
  request.on('data', (chunk) => { body += chunk; });
  request.on('end', () => {
    let status = 200;
    let result;
    try {
      result = request.method === 'POST' ? answer(request.url, JSON.parse(body || '{}')) : null;
      if (!result) {
        status = 404;
        result = { msg: 'error' };
      }
    } catch (e) {
      status = 400;
      result = { msg: 'error' };
    }
    console.log(`${request.method} ${request.url} -> ${result.msg}`);
    response.writeHead(status, { 'Content-Type': 'application/json' });
    response.end(JSON.stringify(result));
  });
}).listen(port, '127.0.0.1', () => console.log(`listening on http://127.0.0.1:${port}`));
