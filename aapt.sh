# Unpacks each AAR's classes into target/classes and makes R with Debian's aapt.
set -e
mkdir -p target/classes target/r target/x
res=""; pkgs=""
for a in target/aars/*.aar; do
  d=target/x/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.ap_ --extra-packages "${pkgs#:}"
javac -nowarn -d target/classes $(find target/r -name R.java)
