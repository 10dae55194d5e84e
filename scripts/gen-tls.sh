#!/usr/bin/env bash
# Self-signed key pair for the local HTTPS stand-in servers + a JVM hosts file mapping the app's hosts to 127.0.0.1.
set -euo pipefail
OUT=${1:?out dir}
PASS=changeit
HOSTS="accounts.publisher.example api.publisher.example msl.publisher.example support.publisher.example
accounts-test.publisher.example support-test.publisher.example msl-test.publisher.example api-test.platform.example
core.publisher.example core-stage.publisher.example localhost"
mkdir -p "$OUT"
if [ ! -f "$OUT/server.p12" ]; then
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=publisher.example" -ext "SAN=$SAN" \
    -keystore "$OUT/server.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS -noprompt
  keytool -exportcert -alias server -keystore "$OUT/server.p12" -storepass $PASS -rfc -file "$OUT/server.crt"
  keytool -importcert -alias server -file "$OUT/server.crt" \
    -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass $PASS -noprompt
fi
echo "127.0.0.1 $(echo $HOSTS)" > "$OUT/hosts"
