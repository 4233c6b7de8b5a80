#!/usr/bin/env bash
# Builds the plugin jar, puts it into a server folder's plugins/ and starts the stand-in server
# console, which reads one action a line from standard input.
# Usage: ./start.sh [server-folder] [--no-worldguard] [--no-placeholderapi] [--dialogs]
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)"
folder=run
if [ $# -gt 0 ] && [ "${1#--}" = "$1" ]; then
    folder=$1
    shift
fi
mvn -B -q -f stubs/pom.xml install
mvn -B -q package -DskipTests
mkdir -p "$folder/plugins"
cp target/FoPvPToggle-1.0.0.jar "$folder/plugins/FoPvPToggle.jar"
exec "$JAVA_HOME/bin/java" -jar stubs/target/standin-server.jar "$folder" "$@"
