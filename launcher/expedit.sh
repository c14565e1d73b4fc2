#!/usr/bin/env bash
# Starts Expedit from the assembled folder (target/expedit). The workspace is EXPEDIT_WORKSPACE or
# ~/expedit-workspace; further arguments go to the platform. A restart that the program asks for
# (exit code 23) starts it again.
here=$(cd "$(dirname "$0")" && pwd)
data="${EXPEDIT_WORKSPACE:-$HOME/expedit-workspace}"
while true; do
    java -jar "$here"/plugins/org.eclipse.equinox.launcher_*.jar -install "$here" -configuration "$here/configuration" \
        -application rs.cynelin.expedit.common.application -data "$data" -nl en -consoleLog "$@"
    rc=$?
    [ "$rc" -eq 23 ] || exit "$rc"
done
