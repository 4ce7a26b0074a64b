#!/usr/bin/env bash
# The start: builds the app, then runs it under Robolectric from the manifest's launcher activity,
# taking commands from standard input (README.md lists them).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp -q test-compile dependency:build-classpath \
  -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test < /dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx3g \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.dortemex.squirrelsleep.AppHost
