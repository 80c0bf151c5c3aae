#!/usr/bin/env bash
# Does for the Maven build what Maven can't do with Android libraries (AARs), run by the pom before
# compiling: fetches the list in scripts/android-deps.txt (group:artifact:version:type, ":test" for
# the tests' own) without transitive dependencies, unzips their classes onto the class path
# (target/classes, or target/test-classes), makes the R classes and the resources APK with Debian's
# aapt, and writes the test config through which Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
[ -f "$out/done" ] && exit 0
rm -rf "$out"
mkdir -p "$out/gen"

{
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>deps</artifactId><version>1</version><dependencies>'
    awk -F: '{ printf "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type><scope>%s</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n", $1, $2, $3, $4, $5 ? $5 : "compile" }' scripts/android-deps.txt
    echo '</dependencies></project>'
} > "$out/pom.xml"
mvn -q -B -f "$out/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
    -Dmdep.useSubDirectoryPerScope=true -DoutputDirectory="$PWD/$out/lib"

# Unzips a jar into a class directory. Its service files are joined with the other jars' ones, which
# are copied over the class directory at the end.
unpack() {
    unzip -qqo "$1" -d "$2"
    for s in $(unzip -Z1 "$1" 'META-INF/services/*' 2>/dev/null | grep -v '/$' || true); do
        mkdir -p "$out/$2/META-INF/services"
        { unzip -p "$1" "$s"; echo; } >> "$out/$2/$s"
    done
}

packages=()
res=()
for scope in compile test; do
    classes=target/classes
    [ $scope = test ] && classes=target/test-classes
    mkdir -p $classes
    for f in "$out/lib/$scope"/*; do
        case "$f" in
            *.aar)
                a="$out/aar/$(basename "$f" .aar)"
                mkdir -p "$a"
                unzip -qo "$f" -d "$a"
                for j in "$a"/classes.jar "$a"/libs/*.jar; do
                    [ -f "$j" ] && unpack "$j" $classes
                done
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/AndroidManifest.xml" | head -n 1)")
                [ -d "$a/res" ] && res+=(-S "$a/res")
                ;;
            *) unpack "$f" $classes ;;
        esac
    done
    if [ -d "$out/$classes" ]; then cp -r "$out/$classes/." $classes; fi
done

# aapt 10 knows no <id> tag in values, and its framework-res (API 29) has no android:lStar.
find "$out/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' \
    -e '/<attr name="android:lStar" *\/>/d' -e 's/ android:lStar="[^"]*"//g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -J "$out/gen" -F "$out/resources.apk"
# androidx.core reads the lStar attribute under the framework's name too.
find "$out/gen" -name R.java -exec sed -i -E \
    's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' {} +
javac -nowarn -d target/classes $(find "$out/gen" -name R.java)

mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=space.norvotix.app\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$out/resources.apk" > target/test-classes/com/android/tools/test_config.properties
touch "$out/done"
