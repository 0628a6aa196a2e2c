"""Stand-in for the app's server, which can't be had here. Starts from data.json, keeps accounts
in memory, serves tones/. With --verify, new numbers need a check code, logged as the SMS."""
import argparse, json, os, random
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
args = argparse.ArgumentParser()
args.add_argument("--port", type=int, default=18080)
args.add_argument("--verify", action="store_true")
args = args.parse_args()
data = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
accounts = {a["phone"]: dict(a, balance=0) for a in data["accounts"]}
cards = {c["number"]: dict(c, used=False) for c in data["cards"]}
pending = {}  # phone -> (code, balance) while a new number waits for its check code


def open_account(phone, balance, extcode):
    if args.verify:
        code = "%06d" % random.randrange(1000000)
        pending[phone] = (code, balance)
        print("SMS to %s: %s" % (phone, code), flush=True)
        return 2, "验证码已发送到您的手机", None
    add_account(phone, balance)
    return 0, "", extcode


def add_account(phone, balance):
    accounts[phone] = dict(phone=phone, password="", platform="", tone="", balance=balance)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = os.path.join(HERE, "tones", os.path.basename(self.path))
        if not os.path.isfile(path):
            return self.send_error(404)
        self.reply(open(path, "rb").read())

    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        api = getattr(self, "api_" + self.path.rsplit("/", 1)[-1], None)
        if not api:
            return self.send_error(404)
        errcode, errmsg, result = api({k: v[0] for k, v in form.items()})
        self.reply(json.dumps({"errcode": errcode, "errmsg": errmsg, "data": result}).encode())

    def reply(self, body):
        self.send_response(200)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def api_login(self, p):
        a = accounts.get(p.get("username"))
        if not a or a["password"] != p.get("password", ""):
            return 1, "用户名或密码错误", None
        tone = a["tone"] and "http://%s/tones/%s" % (self.headers["Host"], a["tone"])
        return 0, "", {"platform": a["platform"], "balance": a["balance"], "app": {"callback_tones": tone}}

    def api_quickreg(self, p):
        phone = p.get("username", "")
        if phone in accounts:
            return 1, "该号码已注册", None
        errcode, errmsg, _ = open_account(phone, 0, None)
        return errcode, errmsg, ""

    def api_checkcode(self, p):
        phone = p.get("username")
        if phone not in pending or pending[phone][0] != p.get("code"):
            return 1, "验证码错误", None
        add_account(phone, pending.pop(phone)[1])
        return 0, "", ""

    def api_payment(self, p):
        card = cards.get(p.get("cardname"))
        if not card or card["password"] != p.get("cardpass"):
            return 1, "卡号或密码错误", None
        if card["used"]:
            return 1, "该卡已使用", None
        card["used"] = True
        phone = p.get("username")
        if phone in accounts:
            accounts[phone]["balance"] += card["amount"]
            return 0, "", {"extcode": "0"}
        errcode, errmsg, extcode = open_account(phone, card["amount"], "1")
        return errcode, errmsg, {"extcode": extcode}

    def api_wxconfig(self, p):
        return 0, "", data["wxconfig"]


print("listening on %d" % args.port, flush=True)
ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()
