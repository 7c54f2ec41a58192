#!/usr/bin/env bash
# Starts the app: the stub server of stubs/ in the background, then MainActivity under Robolectric,
# which leaves a picture of the first screen in target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
java stubs/StubServer.java &
stub=$!
trap 'kill $stub' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
echo "First screen: target/start-screen.png"
