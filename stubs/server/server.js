// Stand-in for the vendor's two servers, the marketplace REST API and the socket.io backend, on one port.
// Every answer is looked up in the data file. Usage: node server.js [port] [data file]
const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const path = require('path');
const { Server } = require('socket.io');

const port = process.argv[2] || 8787;
const data = JSON.parse(fs.readFileSync(process.argv[3] || path.join(__dirname, 'data.json'), 'utf8'));
const token = authorization => String(authorization || '').replace(/^Bearer /, '');
const plugin = id => data.plugins.find(p => String(p.id) === String(id));
const activePrice = price => data.plugins.some(p => p.active_online_prices.some(a => a.is_active && a.stripe_price_id === price));

function answer(req, body) {
	const account = data.accounts[token(req.headers.authorization)];
	if(!account) return [401];
	const route = req.method + ' ' + new URL(req.url, 'http://localhost').pathname;
	let match;
	if(route === 'GET /api/licenses') {
		const licenses = account.licenses.map(l => ({ ...l, plugin: { name: plugin(l.plugin_id).name } }));
		return [200, { 'server-time': new Date().toISOString(), licenses }];
	}
	if(route === 'GET /api/plugins') return [200, { plugins: data.plugins }];
	if((match = route.match(/^GET \/api\/plugins\/(\d+)$/))) return plugin(match[1]) ? [200, { plugin: plugin(match[1]) }] : [404];
	if(route === 'GET /api/p2/my') return [200, { p2_repos: account.licenses.map(l => plugin(l.plugin_id).p2_repo) }];
	if(route.startsWith('GET /api/licenses/verify-payment/')) return [403];
	if(route === 'GET /api/media/handbook') return [200, { url: data.handbook }];
	if(route === 'POST /api/licenses/stripe-checkout') {
		let items;
		try {
			items = JSON.parse(body).items;
		} catch(e) {
			return [422];
		}
		if(!Array.isArray(items) || !items.length || !items.every(item => activePrice(item.price))) return [422];
		return [200, { checkout_url: 'http://' + req.headers.host + '/checkout/' + crypto.randomUUID() }];
	}
	return [404];
}

const server = http.createServer((req, res) => {
	let body = '';
	req.on('data', chunk => body += chunk);
	req.on('end', () => {
		const [code, result] = answer(req, body);
		res.writeHead(code, { 'Content-Type': 'application/json' });
		res.end(JSON.stringify(result ? { code, data: result } : { code, Status: code, StatusText: http.STATUS_CODES[code] }));
	});
});

const io = new Server(server);
io.use((socket, next) => {
	socket.data.token = token(socket.handshake.auth.Authorization);
	next(data.accounts[socket.data.token] ? undefined : new Error('Unauthorized'));
});
io.on('connection', socket => {
	socket.join(socket.data.token);
	socket.emit('welcome', 'Welcome to the Pritevex stand-in backend');
	socket.on('plugin-usage', id => socket.to(socket.data.token).emit('new-usage', id, socket.handshake.query.OSHI));
});

server.listen(port, () => console.log('Pritevex stand-in server listening on http://localhost:' + port));
