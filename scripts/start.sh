#!/usr/bin/env bash
# Starts the app here: the stand-in servers (stubs/) on 127.0.0.1, then MainActivity under
# Robolectric (its host on this machine), which saves a screenshot of what it shows under target/.
# Argument: the stubs' port (default 8090).
set -euo pipefail
cd "$(dirname "$0")/.."
port=${1:-8090}
mkdir -p target && rm -f target/start-screenshot.png
python3 stubs/server.py "$port" > target/stubs.log 2>&1 &
stubs=$!
trap 'kill $stubs 2>/dev/null' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v '^\[Robolectric\]' || true
test -f target/start-screenshot.png
echo "Stand-in servers ran at http://127.0.0.1:$port (panel address for the MAC screen)."
