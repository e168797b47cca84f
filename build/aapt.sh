#!/usr/bin/env bash
# Makes the Android parts of the build that Maven lacks: unpacks the AARs that
# maven-dependency-plugin listed, puts their classes where javac and surefire see them,
# and runs aapt once over the app's and the AARs' resources, which generates R and
# packages target/resources.ap_ for Robolectric.
set -euo pipefail
framework_res=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
mkdir -p "$target/aars" "$target/aar-res" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()

unpack() { # aar, classes folder
    local aar=$1 out=$2 name dir
    name=$(basename "$aar" .aar)
    dir=$target/aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ "$out" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        if [ ! -d "$target/aar-res/$name" ]; then
            cp -r "$dir/res" "$target/aar-res/$name"
            # aapt v1 does not know aapt2's <id name="x"/> shorthand.
            { grep -rl '<id name=' "$target/aar-res/$name" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        fi
        res_args+=(-S "$target/aar-res/$name")
    fi
    if [ "$out" = "$target/classes" ] && [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}

main_aars=$(tr ':' '\n' < "$target/aars-main.txt" | sort -u)
for aar in $main_aars; do unpack "$aar" "$target/classes"; done
for aar in $(tr ':' '\n' < "$target/aars-test.txt" | sort -u); do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" "$target/test-classes"
done

# android:attr/lStar (API 31) is used by androidx.core; the API 29 framework lacks it, so a
# tiny package "android" declares it at its id in SDK 35.
lstar=$target/lstar
mkdir -p "$lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$lstar/AndroidManifest.xml"
cat > "$lstar/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$lstar/AndroidManifest.xml" -S "$lstar/res" -F "$target/lstar.apk"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework_res" -I "$target/lstar.apk" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_" 2>&1 | { grep -v 'ResourceType W' || true; }
