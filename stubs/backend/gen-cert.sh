#!/bin/bash
# Stand-in for the app's backend, which can't be had here: makes its self-signed certificate and the
# trust store the JVM uses (target/stubs/), once.
set -e
D="$(cd "$(dirname "$0")/../.." && pwd)/target/stubs"
[ -f "$D/cert.pem" ] && [ -f "$D/truststore.p12" ] && exit 0
mkdir -p "$D"
rm -f "$D/truststore.p12"
SAN=DNS:localhost,IP:127.0.0.1
for h in $(awk '!/^#/ && $2 != "localhost" {print $2}' "$(dirname "$0")/hosts"); do SAN="$SAN,DNS:$h"; done
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
    -addext "subjectAltName=$SAN" -keyout "$D/key.pem" -out "$D/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias backend -file "$D/cert.pem" -storetype PKCS12 \
    -keystore "$D/truststore.p12" -storepass changeit >/dev/null
