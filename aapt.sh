# Called by the pom (antrun, generate-sources) with every resolved .aar as arguments: unpacks them,
# puts their classes into target/classes, runs aapt over src/main/res + each AAR's res (R.java for the
# app and for every library package, plus target/res.ap_), compiles R, writes Robolectric's test_config.
set -e
command -v aapt >/dev/null && command -v unzip >/dev/null || { echo 'need: apt-get install -y aapt android-framework-res unzip' >&2; exit 1; }
O=$PWD/target
rm -rf $O/aar $O/gen; mkdir -p $O/aar $O/gen $O/classes $O/test-classes/com/android/tools
S= P= i=0
for a; do i=$((i+1)); d=$O/aar/$i
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $O/classes; done
  [ -d $d/res ] && S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J $O/gen -F $O/res.ap_
javac -nowarn --release 8 -d $O/classes $(find $O/gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' $PWD/src/main/AndroidManifest.xml $O/res.ap_ \
  > $O/test-classes/com/android/tools/test_config.properties
