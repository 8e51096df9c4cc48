#!/usr/bin/env bash
# Run by exec-maven-plugin in the generate-sources phase (see pom.xml).
#
# In:  $TARGET/aar/main/*.aar   compile/runtime AARs (copied by maven-dependency-plugin)
#      $TARGET/aar/test/*.aar   test-only AARs (androidx.test:monitor ... from Robolectric)
#      $BASEDIR/src/main/AndroidManifest.xml, $BASEDIR/src/main/res, [$BASEDIR/src/main/assets]
# Out: $TARGET/classes/**              classes of the main AARs (so javac and surefire see them)
#      $TARGET/test-classes/**         classes of the test AARs
#      $TARGET/generated-sources/aapt  R.java for the app and for every AAR's package, BuildConfig.java
#      $TARGET/resources.ap_           compiled resource table + manifest, read by Robolectric
#      $TARGET/aapt/R.txt              symbol list (for reference)
set -euo pipefail

: "${BASEDIR:?}" "${TARGET:?}"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
GEN=$TARGET/generated-sources/aapt

command -v "$AAPT" >/dev/null || { echo "android-prepare: '$AAPT' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # extract ZIP into DIR
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

LIB_RES=()   # -S args, in dependency-plugin order (alphabetical by groupId.artifactId)
PKGS=()      # library packages for --extra-packages
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

for scope in main test; do
  classes=$TARGET/classes; [ $scope = test ] && classes=$TARGET/test-classes
  for aar in "$TARGET/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; extract "$aar" "$dir"
    # the library's code (and any jars it bundles) on the class path
    [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$classes"
    for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && extract "$jar" "$classes"; done
    [ $scope = main ] || continue   # test AARs: classes only (monitor has no resources)
    # the legacy support library (Fresco's object pools): classes only, its resources clash with androidx core
    case $(basename "$dir") in com.android.support.*) continue ;; esac
    if [ -d "$dir/res" ]; then
      # aapt (v1) does not know the short form <id name="x"/> that newer AARs use
      find "$dir/res" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      LIB_RES+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" 2>/dev/null | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [[ " ${PKGS[*]-} " != *" $pkg "* ]]; then PKGS+=("$pkg"); fi
  done
done

rm -rf "$GEN" "$TARGET/aapt"; mkdir -p "$GEN" "$TARGET/aapt"
ARGS=(package -f -m --auto-add-overlay
      -M "$MANIFEST"
      -I "$FRAMEWORK_RES"
      -S "$APP_RES" ${LIB_RES[@]+"${LIB_RES[@]}"}
      -J "$GEN"
      -F "$TARGET/resources.ap_"
      --output-text-symbols "$TARGET/aapt")
[ -d "$APP_ASSETS" ] && ARGS+=(-A "$APP_ASSETS")
[ ${#PKGS[@]} -gt 0 ] && ARGS+=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")

echo "android-prepare: $AAPT ${ARGS[*]}" > "$TARGET/aapt/command.txt"
"$AAPT" "${ARGS[@]}"

# BuildConfig, as the Android Gradle plugin would generate it (debug build)
VERSION_CODE=$(sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
VERSION_NAME=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
mkdir -p "$GEN/${APP_PKG//.//}"
cat > "$GEN/${APP_PKG//.//}/BuildConfig.java" <<EOF
package $APP_PKG;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = ${VERSION_CODE:-1};
  public static final String VERSION_NAME = "${VERSION_NAME:-1.0}";
}
EOF
echo "android-prepare: $(( ${#LIB_RES[@]} / 2 )) AAR res dirs, ${#PKGS[@]} library R packages, $(find "$GEN" -name R.java | wc -l) R.java files"
