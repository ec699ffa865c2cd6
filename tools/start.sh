#!/usr/bin/env bash
# Starts the app as a user would, under Robolectric (its host): the content-server stand-in, then the
# launcher intent's activity SplashScreen on to MainActivity (and any screen the start opens); prints
# what the screens show (visible texts, selected tab) and writes target/start.png of the last one.
# Usage: bash tools/start.sh [link]   (the link goes in as SplashScreen's "link" extra, e.g.
# https://links.example/articles). Maven's own output goes to target/start.log.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dlink="${1:-}" > target/start.log 2>&1 ||
  { tail -40 target/start.log; exit 1; }
cat target/start.txt
echo "screen: target/start.png"
