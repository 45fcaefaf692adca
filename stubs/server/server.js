// Stands in for ChaMath Notice's backends, which can't be had here: the academy's PHP API servers (api.school-board.example, the version check, upload pages, image.mathbank.net) on HTTP port 80 and the socket.io chat server (SOCKET_URL, port 3112, with /data/<rid>/<file> pictures).
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const DIR = __dirname;
const DATA_DIR = path.join(DIR, 'data');            // git-ignored: stored uploads and chat pictures
const UPLOAD_DIR = path.join(DATA_DIR, 'uploads');
const CHAT_DIR = path.join(DATA_DIR, 'chat');
const PORT = +(process.env.PORT || 80);
const CHAT_PORT = +(process.env.CHAT_PORT || 3112);
const HOST = process.env.HOST || '127.0.0.1';
const SEED = JSON.parse(fs.readFileSync(path.join(DIR, 'data.json'), 'utf8'));

// ---------- helpers ----------
const pad = n => String(n).padStart(2, '0');
const day = d => `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())}`;
const now = (d = new Date()) => `${day(d)} ${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())}`;
const dayOffset = n => { const d = new Date(); d.setDate(d.getDate() + n); return day(d); };
const log = (...a) => console.log(now(), ...a);
const b64 = s => Buffer.from(String(s || ''), 'base64').toString('utf8').trim();
const ids = s => String(s || '').split(',').map(x => x.trim()).filter(Boolean);
const safe = s => /^[A-Za-z0-9._-]+$/.test(s) && !s.startsWith('.');
let fileCounter = 0;
const storedName = orig => {
  const ext = (path.extname(String(orig || '')).match(/^\.[A-Za-z0-9]{1,8}$/) || [''])[0].toLowerCase();
  return `${Date.now()}_${++fileCounter}${ext}`;
};
const png = img => (img ? { status: 200, type: 'image/png', body: Buffer.from(img, 'base64') } : null);
const MIME = { '.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.gif': 'image/gif', '.webp': 'image/webp' };

// ---------- state ----------
let state;
function reset() {
  state = JSON.parse(JSON.stringify(SEED));
  // seed attendance days may be numbers: day offsets from today (-1 = yesterday)
  for (const [uid, days] of Object.entries(state.attendance || {}))
    state.attendance[uid] = days.map(x => (typeof x === 'number' ? dayOffset(x) : x));
  Object.assign(state, { down: '', memberInfo: {}, devices: {}, logouts: [], barcodes: [], studyChecks: [], uploads: [] });
  state.nextRid = Math.max(0, ...state.rooms.map(r => +r.rid || 0)) + 1;
  fs.rmSync(DATA_DIR, { recursive: true, force: true });
  fs.mkdirSync(UPLOAD_DIR, { recursive: true });
  fs.mkdirSync(CHAT_DIR, { recursive: true });
}
reset();

const user = id => state.users.find(u => u.dsId === String(id || '').trim());
const licenseOf = id => (user(id) || {}).dsLicense;
const nameOf = id => (user(id) || { dsName: id }).dsName;
const room = rid => state.rooms.find(r => r.rid === String(rid));
const roomUsers = r => ids(r.users);

// ---------- chat bookkeeping shared by HTTP (room.php) and socket.io ----------
const joined = {};   // rid -> Map(socketId -> dsId): sockets currently joined to a room
let io;
function readCount(rid) {
  const r = room(rid);
  if (!r) return '0';
  const here = new Set(joined[rid] ? joined[rid].values() : []);
  return String(roomUsers(r).filter(u => !here.has(u)).length);
}
function addMessage(rid, dsId, message, mtype, file, sendCode) {
  const msg = { rid: String(rid), dsId: String(dsId), message: String(message == null ? '' : message),
    mtype: String(mtype || '1'), file: file || '', regdate: now(), read_count: readCount(rid) };
  state.messages.push(msg);
  if (io) io.to(String(rid)).emit('message', Object.assign({}, msg, { sendCode: sendCode == null ? '' : String(sendCode) }));
  log('CHAT message', JSON.stringify(msg));
  return msg;
}

// ---------- HTTP body parsing (urlencoded, multipart, JSON) ----------
function parseMultipart(buf, boundary) {
  const fields = {}, files = [];
  const delim = Buffer.from('--' + boundary);
  let pos = buf.indexOf(delim);
  while (pos !== -1) {
    let start = pos + delim.length;
    if (buf.slice(start, start + 2).toString() === '--') break;
    start += 2;                                          // CRLF after the delimiter
    const next = buf.indexOf(delim, start);
    if (next === -1) break;
    const part = buf.slice(start, next - 2);             // minus the CRLF before the next delimiter
    const he = part.indexOf('\r\n\r\n');
    if (he !== -1) {
      const head = part.slice(0, he).toString('utf8'), body = part.slice(he + 4);
      const name = (/[;\s]name="([^"]*)"/i.exec(head) || [])[1];
      const fn = /filename="([^"]*)"/i.exec(head);
      if (fn) files.push({ field: name, filename: fn[1], data: body });
      else if (name !== undefined) fields[name] = body.toString('utf8');
    }
    pos = next;
  }
  return { fields, files };
}
function parseBody(req, buf) {
  const ct = req.headers['content-type'] || '';
  const m = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(ct);
  if (/multipart\/form-data/i.test(ct) && m) return parseMultipart(buf, m[1] || m[2]);
  if (/json/i.test(ct)) { try { return { fields: JSON.parse(buf.toString('utf8') || '{}'), files: [] }; } catch (e) { return { fields: {}, files: [] }; } }
  return { fields: Object.fromEntries(new URLSearchParams(buf.toString('utf8'))), files: [] };
}
function storeUpload(file, extra) {
  const name = storedName(file.filename);
  fs.writeFileSync(path.join(UPLOAD_DIR, name), file.data);
  const rec = Object.assign({ file_name: name, field: file.field, original: file.filename, size: file.data.length, regdate: now() }, extra);
  state.uploads.push(rec);
  return name;
}

// ---------- the app's PHP endpoints ----------
// each handler gets (fields, files, query) and returns a string (text/plain answer), an object/array (JSON) or null (404)
const routes = {
  '/app/api/login.php'(f) {
    if (f.action === 'login') {
      const u = user(b64(f.userID));
      if (!u) return 'Fail:NoUser';
      if (u.password !== b64(f.userPass)) return 'Fail:Password';
      return ['Success', 'OK', u.dsName, u.SiteCode, u.dsLicense, u.memberNo, u.dsLicense].join(':');
    }
    if (f.action === 'update_member_info') {
      state.memberInfo[f.member_id || f.member_no || ''] = Object.assign({}, f, { updated: now() });
      return 'success';
    }
    if (f.action === 'attend_check') {
      if (!f.uid) return { get_point: 'false', diff_date: '0' };
      const days = state.attendance[f.uid] = state.attendance[f.uid] || [];
      const today = day(new Date()), first = !days.includes(today);
      if (first) days.push(today);
      const set = new Set(days), d = new Date();
      let n = 0;
      while (set.has(day(d))) { n++; d.setDate(d.getDate() - 1); }
      return { get_point: String(first), diff_date: String(n) };
    }
    return 'Fail:UnknownAction';
  },
  '/app/api/device.php'(f) {
    if (f.action !== 'regist') return 'fail';
    state.devices[f.device_uuid || ''] = { device_uuid: f.device_uuid || '', registration_id: f.registration_id || '', regdate: now() };
    return 'success';
  },
  '/app/api/logout.php'(f) {
    state.logouts.push({ dsId: f.dsId || '', regdate: now() });
    return 'success';
  },
  '/app/api/barcode.php'(f) {
    if (f.action !== 'request_barcode') return { result: 'false' };
    state.barcodes.push({ member_id: f.member_id || '', barcode: f.barcode || '', regdate: now() });
    return { result: 'true' };
  },
  '/app/api/study.php'(f) {
    const lec = f.action === 'checkPoint' && state.lectures[String(f.code || '').trim()];
    state.studyChecks.push({ code: f.code || '', uid: f.uid || '', found: !!lec, regdate: now() });
    if (!lec) return { result: 'false' };
    return { result: 'true', url: lec.url, code: String(f.code).trim(), ptype: lec.ptype, point: lec.point };
  },
  // notices of the member's academy (dsLicense, else looked up from dsid) of the requested type, newest first.
  // target (the member's site code) does not restrict: the app filters by target itself (students -> target c).
  '/app/api/board.php'(f) {
    const lic = f.dsLicense || licenseOf(f.dsid);
    return state.notices.filter(n => n.dsLicense === lic && n.type === (f.action || 'all'))
      .sort((a, b) => b.regdate.localeCompare(a.regdate));
  },
  '/api/getQnA.php'(f) {
    const lic = licenseOf(f.dsId);
    return state.qna.filter(q => q.dsLicense === lic)
      .sort((a, b) => (+b.dsRef - +a.dsRef) || (+a.dsStep - +b.dsStep));
  },
  '/app/api/student.php'(f) {
    if (f.action === 'noclass') {
      const lic = licenseOf(f.dsId);
      return state.noclass.filter(n => n.dsLicense === lic).sort((a, b) => b.createDate.localeCompare(a.createDate));
    }
    if (f.action === 'noclass_confirm' || f.action === 'noclass_reject') {
      const n = state.noclass.find(x => x.id === String(f.id || ''));
      if (!n) return { result: 'false' };
      n.isConfirmed = f.action === 'noclass_confirm' ? 'Y' : 'R';
      n.confirmDate = now();
      return { result: 'true' };
    }
    if (f.action === 'getUserList') {
      const lic = f.dsLicense || licenseOf(f.dsId);
      return state.users.filter(u => u.dsLicense === lic && u.dsId !== f.dsId).map(u => ({ dsId: u.dsId, dsName: u.dsName, SiteCode: u.SiteCode }));
    }
    return { result: 'false' };
  },
  '/app/api/room.php'(f) {
    if (f.action === 'createRoom') {
      const us = [...new Set(ids(f.users))];
      if (!us.length) return { success: false };
      const r = { rid: String(state.nextRid++), creater: us[0], room_name: us.map(nameOf).join(', '),
        room_image: '', regdate: now(), users: us.join(',') };
      state.rooms.push(r);
      return { rid: r.rid, roomName: r.room_name };
    }
    if (f.action === 'getRoomList') {
      return state.rooms.filter(r => roomUsers(r).includes(f.dsId)).map(r => {
        const last = state.messages.filter(m => m.rid === r.rid).pop();
        return Object.assign({}, r, { last_message: last ? last.message : '', update_date: last ? last.regdate : r.regdate });
      }).sort((a, b) => b.update_date.localeCompare(a.update_date));
    }
    if (f.action === 'exitRoom') {
      const r = room(f.rid);
      if (!r || !roomUsers(r).includes(f.dsId)) return { success: false };
      r.users = roomUsers(r).filter(u => u !== f.dsId).join(',');
      addMessage(r.rid, 'exit', `${nameOf(f.dsId)}님이 나갔습니다.`, '3', '');
      for (const [sid, u] of joined[r.rid] || []) if (u === f.dsId) {   // the leaver's sockets stop receiving the room
        joined[r.rid].delete(sid);
        if (io.sockets.connected[sid]) io.sockets.connected[sid].leave(r.rid);
      }
      return { success: true };
    }
    if (f.action === 'invitationRoom') {
      const r = room(f.rid);
      if (!r || !ids(f.users).length) return { success: false };
      const add = [...new Set(ids(f.users))].filter(u => !roomUsers(r).includes(u));
      if (add.length) {
        r.users = roomUsers(r).concat(add).join(',');
        addMessage(r.rid, 'invitation', `${add.map(nameOf).join(', ')}님이 초대되었습니다.`, '3', '');
      }
      return { success: true };
    }
    return { success: false };
  },
  '/app/api/message.php'(f) {
    if (f.action !== 'getMessageHistory') return [];
    return state.messages.filter(m => m.rid === String(f.rid || ''));
  },
  '/app/view/upload.php'(f, files) {
    const file = files.find(x => x.field === 'file1');
    if (!file) return { result: 'false' };
    const name = storeUpload(file, { page: 'upload.php', type: f.type || '', device_uuid: f.device_uuid || '' });
    return { result: 'true', file_name: name };
  },
  '/app/mathbank/upload_profile.php'(f, files) {
    const names = files.map(file => storeUpload(file, { page: 'upload_profile.php', file_name_field: f.file_name || '', type: f.type || '', member_no: f.member_no || '' }));
    if (!files.length) state.uploads.push({ page: 'upload_profile.php', field: '', member_no: f.member_no || '', regdate: now() });
    const i = files.findIndex(x => x.field === 'file1');
    return { result: 'true', file_name: i >= 0 ? names[i] : (names[0] || '') };
  },
  '/service/app/version.php'() { return String(state.version); },
  // image.mathbank.net/?p=<param>: the question picture
  '/'(f, files, q) { return png(state.questionImages[q.p]); },
  // test control
  '/_stub/state'() { return Object.assign({}, state, { chatJoined: Object.fromEntries(Object.entries(joined).map(([rid, m]) => [rid, [...m.values()]])) }); },
  '/_stub/set'(f) { for (const k of Object.keys(f)) if (k in state) state[k] = f[k]; return { result: 'true' }; },
  '/_stub/reset'() { reset(); return { result: 'true' }; },
};

function summary(f, files) {
  const s = JSON.stringify(f) + files.map(x => ` [${x.field}=${x.filename} ${x.data.length}B]`).join('');
  return s.length > 300 ? s.slice(0, 300) + '…' : s;
}

const apiServer = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    let status = 200, type = 'text/plain; charset=utf-8', body, f = {}, files = [];
    try {
      const url = new URL(req.url, 'http://x');
      ({ fields: f, files } = parseBody(req, Buffer.concat(chunks)));
      const q = Object.fromEntries(url.searchParams);
      f = Object.assign({}, q, f);
      const h = routes[url.pathname] || (() => png(state.pictures[url.pathname]));   // else the pictures its data names
      const methodOk = !url.pathname.startsWith('/_stub/') || (req.method === (url.pathname === '/_stub/state' ? 'GET' : 'POST'));
      // down=true (set by a test through /_stub/set): the academy server fails every request
      const out = state.down === 'true' && !url.pathname.startsWith('/_stub/') ? { status: 503, type, body: 'Down' }
        : h && methodOk ? h(f, files, q) : null;
      if (out == null) { status = 404; body = 'Not Found'; }
      else if (typeof out === 'string') body = out;
      else if (out.body && out.type) ({ status, type, body } = out);
      else { type = 'application/json; charset=utf-8'; body = JSON.stringify(out); }
    } catch (e) {
      status = 500; body = 'Error'; log('ERROR', e.stack);
    }
    res.writeHead(status, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(body) });
    res.end(body);
    log(`HTTP ${req.method} ${req.headers.host || ''}${req.url} -> ${status} ${summary(f, files)}`);
  });
});

// ---------- chat server: socket.io + GET /data/<rid>/<file> ----------
const chatServer = http.createServer((req, res) => {
  let m = null;
  try { m = /^\/data\/([^/]+)\/([^/?]+)$/.exec(decodeURIComponent(new URL(req.url, 'http://x').pathname)); } catch (e) { /* bad URL: 404 */ }
  const file = m && safe(m[1]) && safe(m[2]) && path.join(CHAT_DIR, m[1], m[2]);
  if (req.method === 'GET' && file && fs.existsSync(file)) {
    const data = fs.readFileSync(file);
    res.writeHead(200, { 'Content-Type': MIME[path.extname(file).toLowerCase()] || 'application/octet-stream', 'Content-Length': data.length });
    res.end(data);
    log(`CHAT-HTTP GET ${req.url} -> 200 ${data.length}B`);
  } else {
    res.writeHead(404, { 'Content-Type': 'text/plain' });
    res.end('Not Found');
    log(`CHAT-HTTP ${req.method} ${req.url} -> 404`);
  }
});
io = require('socket.io')(chatServer);
const obj = d => { if (typeof d === 'string') { try { return JSON.parse(d); } catch (e) { return {}; } } return d || {}; };
const pending = {};  // sendCode -> picture upload in progress

io.on('connection', sock => {
  log('CHAT connect', sock.id);
  sock.on('joinRoom', d => {
    d = obj(d);
    const rid = String(d.rid);
    sock.join(rid);
    (joined[rid] = joined[rid] || new Map()).set(sock.id, String(d.dsId || ''));
    log('CHAT joinRoom', sock.id, rid, d.dsId);
    sock.emit('joinRoom', { rid, result: 'true' });
  });
  sock.on('leaveRoom', d => {   // extra, optional: stop counting this socket as present in the room
    d = obj(d);
    sock.leave(String(d.rid));
    if (joined[d.rid]) joined[d.rid].delete(sock.id);
  });
  sock.on('sendMessage', d => {
    d = obj(d);
    addMessage(d.rid, d.dsId, d.message, d.mtype || '1', '', d.sendCode);
  });
  sock.on('uploadFileStart', d => {
    d = obj(d);
    const sendCode = String(d.sendCode);
    pending[sendCode] = { rid: String(d.rid), dsId: String(d.dsId), fileName: String(d.fileName || ''), size: +d.size || 0, bufs: [], got: 0 };
    log('CHAT uploadFileStart', JSON.stringify(d));
    sock.emit('uploadFileMoreDataReq', { sendCode, place: 0, percent: 0 });
  });
  sock.on('uploadFileChunk', d => {
    d = obj(d);
    const sendCode = String(d.sendCode), up = pending[sendCode];
    if (!up) { log('CHAT uploadFileChunk for unknown sendCode', sendCode); return; }
    const buf = Buffer.from(String(d.data || ''), 'base64');
    up.bufs.push(buf);
    up.got += buf.length;
    if (up.got < up.size) {
      sock.emit('uploadFileMoreDataReq', { sendCode, place: up.got, percent: Math.floor(up.got * 100 / up.size) });
      return;
    }
    delete pending[sendCode];
    const name = storedName(up.fileName);
    const dir = path.join(CHAT_DIR, safe(up.rid) ? up.rid : '_');
    fs.mkdirSync(dir, { recursive: true });
    fs.writeFileSync(path.join(dir, name), Buffer.concat(up.bufs));
    log('CHAT upload complete', up.rid, name, up.got + 'B');
    addMessage(up.rid, up.dsId, '사진', '4', name, sendCode);
  });
  sock.on('disconnect', () => {
    for (const m of Object.values(joined)) m.delete(sock.id);
    log('CHAT disconnect', sock.id);
  });
});

let listening = 0;
const up = () => { if (++listening === 2) console.log('ready'); };
apiServer.listen(PORT, HOST, up);
chatServer.listen(CHAT_PORT, HOST, up);
