#!/usr/bin/env bash
# Builds the stand-in server and the plugin jar, then runs the tests (they load the built jar into
# the stand-in server in-process).
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)"
mvn -B -q -f stubs/pom.xml install
mvn -B verify "$@"
