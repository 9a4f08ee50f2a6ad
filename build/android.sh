#!/usr/bin/env bash
# Android steps Maven cannot take: unpack the AARs onto the class paths, link the resources with
# Debian's aapt (R.java for the app and every AAR package, plus the resource apk Robolectric reads),
# and compile the native library stand-ins of stubs/native with gcc.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")/.."
root="$PWD"
t="$root/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/native" "$t/aar/unpacked"

res_dirs=()
packages=()
unpack() { # $1: aar file, $2: folder its classes go to
  local name dir
  name=$(basename "$1" .aar)
  dir="$t/aar/unpacked/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not read three newer forms; rewrite them in the unpacked copy
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
      -e 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  return 0
}
for aar in "$t"/aar/main/*.aar; do [ -f "$aar" ] && unpack "$aar" "$t/classes"; done
for aar in "$t"/aar/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$t/test-classes"; done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
app_res=()
[ -d src/main/res ] && app_res=(-S src/main/res)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
  --custom-package com.melnozo.mymobilesecurity \
  "${app_res[@]}" "${res_dirs[@]}" "${assets[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.melnozo.mymobilesecurity
PROPS

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$t/native/lib$(basename "$c" .c).so" "$c"
done

# The update server stand-in's TLS key (self-signed for 127.0.0.1) and the trust store that the
# test runs use (surefire's javax.net.ssl.trustStore).
if [ ! -f "$t/update-truststore.p12" ]; then
  keytool="$java_home/bin/keytool"
  rm -f "$t/update-server.p12"
  "$keytool" -genkeypair -alias updates -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 \
    -ext SAN=ip:127.0.0.1 -storetype PKCS12 -keystore "$t/update-server.p12" -storepass updates 2>/dev/null
  "$keytool" -exportcert -rfc -alias updates -keystore "$t/update-server.p12" -storepass updates \
    -file "$t/update-server.pem" 2>/dev/null
  "$keytool" -importcert -noprompt -alias updates -file "$t/update-server.pem" -storetype PKCS12 \
    -keystore "$t/update-truststore.p12" -storepass updates 2>/dev/null
fi
