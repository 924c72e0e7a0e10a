#!/usr/bin/env bash
# Starts the app as the phone does: the backend stand-in (stubs/backend) on this machine, then the
# manifest's MAIN/LAUNCHER activity under Robolectric; prints the screen reached and saves a PNG of it.
set -euo pipefail
cd "$(dirname "$0")"
bash .ci/install
mvn -B -q test -Dtest=AppStartTest
