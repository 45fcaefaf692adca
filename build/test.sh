#!/usr/bin/env bash
# 전체 테스트: 스텁 서버를 띄우고 빌드와 모든 테스트를 돌린 뒤 서버를 내린다.
cd "$(dirname "$0")/.."
sh stubs/server/start.sh || exit 1
mvn -B test "$@"
rc=$?
sh stubs/server/stop.sh
exit $rc
