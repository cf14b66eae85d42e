#!/usr/bin/env python3
"""Stand-in for Bugsnag's error-reporting server, which can't be had here: the manifest's
ENDPOINT_NOTIFY and ENDPOINT_SESSIONS point the app at this receiver on 127.0.0.1:9090. It takes
report and session POSTs and prints each report's app version, release stage and
GooglePlayService metadata."""
import json
from http.server import BaseHTTPRequestHandler, HTTPServer


class Receiver(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        for event in body.get("events", []) if self.path == "/notify" else []:
            app = event["app"]
            print(app.get("version"), app.get("releaseStage"),
                  event["metaData"].get("GooglePlayService"), flush=True)
        self.send_response(202)
        self.end_headers()


HTTPServer(("127.0.0.1", 9090), Receiver).serve_forever()
