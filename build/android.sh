#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs that Maven resolved (their classes go to
# target/classes, which is on the compile and test class path) and makes R.java and the resource package with aapt.
set -euo pipefail
target=$1
rdir=$2
aars="$target/aars"
list=$(tr ':' '\n' < "$target/aars.txt"; echo)
if [ "$list" != "$(cat "$aars/list.txt" 2>/dev/null)" ]; then
    rm -rf "$aars"
    mkdir -p "$aars" "$target/classes"
    while read -r aar; do
        [ -n "$aar" ] || continue
        dir="$aars/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
        done
    done <<< "$list"
    echo "$list" > "$aars/list.txt"
fi

res=(-S src/main/res)
packages=()
for dir in "$aars"/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$rdir"
mkdir -p "$rdir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
    -J "$rdir" -F "$target/app.ap_" --extra-packages "$extra"
