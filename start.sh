#!/bin/bash
# Starts the game under Robolectric (with the platform server stand-in) and reads commands from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/platform/hosts \
  -Djavax.net.ssl.trustStore=stubs/platform/trust.jks -Djavax.net.ssl.trustStorePassword=changeit \
  -cp "target/classes:target/test-classes:$(cat target/cp.txt)" com.m2.console.Console
