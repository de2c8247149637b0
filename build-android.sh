#!/usr/bin/env bash
# Run by the pom (generate-sources) in target/: unpacks the AARs, links every resource with Debian's
# aapt into R classes and resources.ap_, writes BuildConfig and builds the native library stand-in.
set -euo pipefail
base=$1 frameworkRes=$2 javaHome=$3 store=$4 obbProvider=$5
mkdir -p classes generated-sources/r/com/quanevo/cc5 native
packages=com.quanevo.dominiclub:com.quanevo.abtests
resDirs=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    # The two forms in AAR values that Debian's aapt rejects.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g' {} +
    resDirs+=(-S "$dir/res")
  fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
# Robolectric's own AARs go on the tests' class path only.
mkdir -p test-classes
for aar in aar-test/*.aar; do
  unzip -p "$aar" classes.jar > "${aar%.aar}.jar" && unzip -qo "${aar%.aar}.jar" -d test-classes
done
aapt package -f -m --auto-add-overlay --non-constant-id -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resDirs[@]}" -I "$frameworkRes" -J generated-sources/r -F resources.ap_ \
  --extra-packages "$packages"
cat > generated-sources/r/com/quanevo/cc5/BuildConfig.java <<JAVA
package com.quanevo.cc5;

public final class BuildConfig {
    public static final boolean YOOKASSA_BILLING = true;
    public static final String STORE_PLATFORM = "$store";
    public static final String OBB_PROVIDER = "$obbProvider";
}
JAVA
if compgen -G "$base/stubs/native/*.c" > /dev/null; then
  gcc -shared -fPIC -I"$javaHome/include" -I"$javaHome/include/linux" "$base"/stubs/native/*.c -o native/libgame.so
fi
