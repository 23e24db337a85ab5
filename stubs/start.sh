#!/usr/bin/env bash
# Stand-in start: builds the mod with the stand-in if needed, then runs standin.Main, which reads input commands from standard input.
# Usage: bash stubs/start.sh [--run DIR] [--name NAME] [--uuid UUID] [-Dkey=value ...]
set -euo pipefail
cd "$(dirname "$0")/.."
run=run; args=(); props=()
while [ $# -gt 0 ]; do
  case "$1" in
    --run) run=$2; shift 2 ;;
    --name|--uuid) args+=("$1" "$2"); shift 2 ;;
    -D*|-X*) props+=("$1"); shift ;;
    *) echo "usage: bash stubs/start.sh [--run DIR] [--name NAME] [--uuid UUID] [-Dkey=value ...]" >&2; exit 2 ;;
  esac
done
if [ -z "${JAVA_HOME:-}" ] || ! "$JAVA_HOME/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
  JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-2[1-9]-jdk-* 2>/dev/null | sort -V | tail -1)
fi
export JAVA_HOME
stamp=target/standin.stamp
if [ ! -f "$stamp" ] || [ -n "$(find src stubs pom.xml -newer "$stamp" -print -quit)" ]; then
  mvn -q -B -DskipTests package >&2
  mvn -q -B dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt >&2
  touch "$stamp"
fi
mkdir -p "$run/xdg"
run=$(cd "$run" && pwd)
export XDG_RUNTIME_DIR="$run/xdg"
if [ -f stubs/standin/signin/SignIn.java ]; then
  # SignIn.start writes the hosts file and the trust store that these properties name.
  mkdir -p "$run/signin"
  props+=("-Djdk.net.hosts.file=$run/signin/hosts" "-Djavax.net.ssl.trustStore=$run/signin/truststore.p12" "-Djavax.net.ssl.trustStorePassword=changeit")
fi
exec "$JAVA_HOME/bin/java" "${props[@]}" -cp "target/classes:$(cat target/classpath.txt)" standin.Main --run "$run" "${args[@]}"
