#!/usr/bin/env bash
# Starts Expedit from the assembled folder (target/expedit). The workspace is EXPEDIT_WORKSPACE or
# ~/expedit-workspace, the configuration area EXPEDIT_CONFIGURATION or the folder's configuration/;
# further arguments go to the platform and the JVM options in EXPEDIT_VMARGS to Java. A restart that
# the program asks for (exit code 23) starts it again. The language is the line after -nl in expedit.ini
# beside this script, which the program rewrites when the user switches the language.
here=$(cd "$(dirname "$0")" && pwd)
data="${EXPEDIT_WORKSPACE:-$HOME/expedit-workspace}"
conf="${EXPEDIT_CONFIGURATION:-$here/configuration}"
ini="$here/expedit.ini"
[ -f "$ini" ] || printf -- '-nl\nen\n' > "$ini"
while true; do
    nl=$(awk 'f { print $1; exit } $1 == "-nl" { f = 1 }' "$ini")
    java ${EXPEDIT_VMARGS:-} -jar "$here"/plugins/org.eclipse.equinox.launcher_*.jar -install "$here" -configuration "$conf" -launcher "$here/expedit.sh" \
        -application rs.cynelin.expedit.common.application -data "$data" -nl "${nl:-en}" -consoleLog -clearPersistedState "$@"
    rc=$?
    [ "$rc" -eq 23 ] || exit "$rc"
done
