#!/usr/bin/env bash
# For the small app-server stand-in (stubs/server; not the app's server): sends every host named by the app's
# http(s) URL literals to 127.0.0.1 through a JVM hosts file (target/hosts, for -Djdk.net.hosts.file), and makes
# the stand-in's key pair (target/stub.p12, also the tests' trust store) for every https host.
# Run from the project root (the build runs it at generate-sources); $1: the loopback address (default 127.0.0.1).
set -euo pipefail
t=target; mkdir -p $t
hosts_of() { grep -rhoE "$1://[A-Za-z0-9.-]+" src/main/java stubs/java 2>/dev/null | sed -E "s#^$1://##" | sort -u || true; }
all=$( { hosts_of https; hosts_of http; echo localhost; echo maps.googleapis.com; } | sort -u | tr '\n' ' ')
echo "${1:-127.0.0.1} $all" > $t/hosts
secure=$( { hosts_of https; echo maps.googleapis.com; } | sort -u)
san=$(for h in $secure; do printf 'dns:%s,' "$h"; done)dns:localhost,ip:127.0.0.1
if [ ! -f $t/stub.p12 ] || [ "$(cat $t/stub.p12.san 2>/dev/null)" != "$san" ]; then
  rm -f $t/stub.p12
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -storetype PKCS12 -keystore $t/stub.p12 \
    -storepass changeit -keypass changeit -dname CN=stub -ext "SAN=$san" -validity 3650 >/dev/null 2>&1
  echo "$san" > $t/stub.p12.san
fi
