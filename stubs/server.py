#!/usr/bin/env python3
"""STAND-IN, not the real services: one small HTTP server for the two servers the app talks to.

- The MAC panel (api.php) is an activation/licence service: this stand-in answers the ping and
  REFUSES every MAC (pending activation), lists no users and hands out no credentials.
- The Xtream content server (player_api.php, get.php, stream and image paths) is a small working
  replacement that computes every answer from stubs/data.json: categories, streams, series
  info, an M3U list, a short WAV it writes for every stream and one-colour PNGs for images.

Usage: python3 stubs/server.py PORT   (listens on 127.0.0.1:PORT, logs each request line)
"""
import io
import json
import math
import os
import struct
import sys
import wave
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))


def make_wav(seconds=2, rate=8000):
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * 440 * i / rate))) for i in range(seconds * rate)))
    return buf.getvalue()


def make_png(key, size=64):
    h = zlib.crc32(key.encode())
    rgb = bytes(((h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF))
    raw = b"".join(b"\x00" + rgb * size for _ in range(size))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


WAV = make_wav()


def valid(user, password):
    return any(u["username"] == user and u["password"] == password for u in DATA["users"])


def category_filter(items, q):
    cat = q.get("category_id")
    return [i for i in items if not cat or i["category_id"] == cat]


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False, separators=(",", ":")).encode() if ctype.startswith("application/json") else body.encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        base = "http://" + (self.headers.get("Host") or "127.0.0.1")
        parts = url.path.strip("/").split("/")
        if url.path == "/api.php":
            return self.panel(q)
        if url.path == "/player_api.php":
            if not valid(q.get("username"), q.get("password")):
                return self.send(401, {"user_info": {"auth": 0}})
            return self.player_api(q, base)
        if url.path == "/get.php":
            if not valid(q.get("username"), q.get("password")):
                return self.send(401, "", "text/plain")
            return self.send(200, self.m3u(base, q["username"], q["password"]), "audio/x-mpegurl; charset=utf-8")
        if len(parts) == 4 and parts[0] in ("live", "movie", "series"):
            if not valid(parts[1], parts[2]):
                return self.send(401, "", "text/plain")
            return self.send(200, WAV, "audio/wav")
        if len(parts) == 2 and parts[0] == "img" and parts[1].endswith(".png"):
            return self.send(200, make_png(parts[1]), "image/png")
        self.send(404, {"erro": "não encontrado"})

    def panel(self, q):
        action = q.get("a")
        if action == "ping":
            return self.send(200, {"ok": True})
        if action == "auth":
            return self.send(200, {"ok": False, "isPendente": True,
                                   "erro": "Dispositivo aguardando ativação no painel. Informe o MAC %s ao seu suporte." % q.get("mac", "")})
        self.send(400, {"ok": False, "erro": "ação desconhecida"})

    def player_api(self, q, base):
        action = q.get("action", "")
        img = lambda key: "%s/img/%s.png" % (base, key)
        if action == "get_live_categories":
            return self.send(200, DATA["live_categories"])
        if action == "get_vod_categories":
            return self.send(200, DATA["vod_categories"])
        if action == "get_series_categories":
            return self.send(200, DATA["series_categories"])
        if action == "get_live_streams":
            return self.send(200, [dict(s, stream_type="live", stream_icon=img("live_%s" % s["stream_id"]))
                                   for s in category_filter(DATA["live_streams"], q)])
        if action == "get_vod_streams":
            return self.send(200, [dict(s, stream_type="movie", stream_icon=img("movie_%s" % s["stream_id"]))
                                   for s in category_filter(DATA["vod_streams"], q)])
        if action == "get_series":
            return self.send(200, [{k: v for k, v in s.items() if k != "seasons"} | {"cover": img("series_%s" % s["series_id"])}
                                   for s in category_filter(DATA["series"], q)])
        if action == "get_series_info":
            series = next((s for s in DATA["series"] if str(s["series_id"]) == q.get("series_id")), None)
            if series is None:
                return self.send(200, {"info": {}, "episodes": {}})
            episodes = {n: [dict(e, season=int(n), container_extension="mp4") for e in eps] for n, eps in series["seasons"].items()}
            return self.send(200, {"info": {"name": series["name"], "cover": img("series_%s" % series["series_id"])}, "episodes": episodes})
        self.send(200, {"user_info": {"auth": 1, "username": q.get("username")}})

    def m3u(self, base, user, password):
        names = lambda key: {c["category_id"]: c["category_name"] for c in DATA[key]}
        live, vod, ser = names("live_categories"), names("vod_categories"), names("series_categories")
        lines = ["#EXTM3U"]
        entry = lambda name, logo, group, url: lines.extend(
            ['#EXTINF:-1 tvg-name="%s" tvg-logo="%s" group-title="%s",%s' % (name, logo, group, name), url])
        for s in DATA["live_streams"]:
            entry(s["name"], "%s/img/live_%s.png" % (base, s["stream_id"]), live[s["category_id"]],
                  "%s/live/%s/%s/%s.ts" % (base, user, password, s["stream_id"]))
        for s in DATA["vod_streams"]:
            entry(s["name"], "%s/img/movie_%s.png" % (base, s["stream_id"]), vod[s["category_id"]],
                  "%s/movie/%s/%s/%s.%s" % (base, user, password, s["stream_id"], s["container_extension"]))
        for s in DATA["series"]:
            for n, eps in s["seasons"].items():
                for e in eps:
                    entry("%s S%02dE%02d" % (s["name"], int(n), e["episode_num"]), "%s/img/series_%s.png" % (base, s["series_id"]),
                          ser[s["category_id"]], "%s/series/%s/%s/%s.mp4" % (base, user, password, e["id"]))
        return "\n".join(lines) + "\n"


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stubs: panel (always refuses) and Xtream stand-in on http://127.0.0.1:%d" % port, flush=True)
    server.serve_forever()
