#!/usr/bin/env bash
# Runs the app in Robolectric from the command line: starts the stub server (stubs/server) as a
# process, then runs src/test/java/fr/sysavex/d8d17/StartApp.java, which launches the app as the
# launcher does (SplashActivity, then MainActivity), prints what the screen shows and saves it as
# target/screen.png. Usage: scripts/start.sh [-Dsection=N]   (N: the drawer row to open)
# Port 80 needs root; the lock keeps it from a test run that holds the same port.
set -euo pipefail
cd "$(dirname "$0")/.."
exec 9>/tmp/stub80.lock
flock 9
java stubs/server/stubs/StubServer.java &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; do sleep 0.2; done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dsurefire.useFile=false "$@"
