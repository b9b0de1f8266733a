#!/usr/bin/env bash
# Builds the mod with its stand-ins and starts the stand-in host, which reads console lines from
# standard input (shared/STANDINS.md). JVM options pass through, e.g.
#   bash start.sh -Dgenesisutils.world=run/world -Dgenesisutils.mods=embersclaims,luckperms
# or starts the Discord/Patreon replacement server (keystore and truststore made under target/):
#   bash start.sh --discord-server [-Dstandin.port=8443]
# (the host's JVM options to reach it are in the header comment of stubs/standin/discord/ReplacementServer.java)
set -e
cd "$(dirname "$0")"
export JAVA_HOME="${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-*-jdk-* | sort -V | tail -n 1)}"
out=$(mvn -q -B compile dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/classpath.txt 2>&1) \
  || { echo "$out"; exit 1; }
cp="target/classes:$(cat target/classpath.txt)"
if [ "$1" = --discord-server ]; then
  shift
  store="-storetype PKCS12 -storepass changeit"
  if [ ! -f target/standin-trust.p12 ]; then
    rm -f target/standin.p12 target/standin.cer
    "$JAVA_HOME/bin/keytool" -genkeypair -alias standin -keyalg RSA -dname CN=localhost \
      -ext SAN=dns:localhost,ip:127.0.0.1 -validity 3650 $store -keystore target/standin.p12
    "$JAVA_HOME/bin/keytool" -exportcert -alias standin $store -keystore target/standin.p12 -file target/standin.cer
    "$JAVA_HOME/bin/keytool" -importcert -noprompt -alias standin -file target/standin.cer $store -keystore target/standin-trust.p12
  fi
  exec "$JAVA_HOME/bin/java" "$@" -cp "$cp" standin.discord.ReplacementServer
fi
# The event bus logs through log4j-api: its plain logger, without the missing-backend notice.
exec "$JAVA_HOME/bin/java" -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory \
  "$@" -cp "$cp" standin.host.StandInHost
