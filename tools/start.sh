#!/usr/bin/env bash
# Start command: the stand-in API server plus MainActivity under Robolectric, then the texts of
# every window on screen and a PNG of them (target/screen.png).
#   bash tools/start.sh                      the map tab
#   bash tools/start.sh --route nearby       a tab route: map, nearby, saved, profile
#   bash tools/start.sh --atm ID             the atm_id extra (the save sheet)
#   bash tools/start.sh --report ID          the report_atm_id extra (the report sheet)
set -euo pipefail
cd "$(dirname "$0")/.."
args=()
while [ $# -gt 0 ]; do
  case "$1" in
    --route) args+=("-Droute=$2"); shift 2 ;;
    --atm) args+=("-Datm_id=$2"); shift 2 ;;
    --report) args+=("-Dreport_atm_id=$2"); shift 2 ;;
    *) echo "usage: $0 [--route R | --atm ID | --report ID]" >&2; exit 2 ;;
  esac
done
mvn -B -o test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false "${args[@]}" > target/start.log 2>&1 \
  || { tail -40 target/start.log; exit 1; }
grep '^SCREEN' target/start.log | sed 's/^SCREEN //'
