/*
 * Supplies the two fixed values this ModelValidator subclass overrides: a model version string and
 * a map from model type name to one string per type. Both are hard-coded; nothing here reads the
 * database.
 */
package de.ixlavan.sophia.model;

import java.util.HashMap;
import java.util.Map;

public class SophiaModelValidator extends ModelValidator {
    @Override
    protected String getModelVersion() {
        // Returned as a constant, so every call yields the same value.
        return "2.0";
    }

    @Override
    protected Map<String, String> getTypeVersionMap() {
        // A new HashMap is built on each call, so a caller that modifies the returned map does not
        // affect later calls.
        HashMap<String, String> typeMap = new HashMap<>();
        // Keys are the type names also used in the type filters of the abstract getAll methods,
        // such as SACOPVideo and SACOStandardPresentation, plus the abstract types themselves;
        // each of the 28 entries pairs one name with one opaque string, and a type not listed has
        // no entry.
        typeMap.put("SACOTourContainer", "2713932b080e432e9e691aec37ee106c43351a7007ea7df81e1c4d359fc1b036");
        typeMap.put("SACOKeypadAccess", "5d9e96aa8ab72ceb3b5765901e9aeba52cd19e9726e4c46dbee14269e41744ab");
        typeMap.put("SACOPresentable", "76c625fd6d4a4a0f620015c0fb7a3692c3f44df1765f6cfc0a60c91c76b664fa");
        typeMap.put("SACOSubject", "cfd40d4bb3986b7fcd23af42637837b1ee4713ba7a59f9ee2a5357ddef65269e");
        typeMap.put("SACOAccess", "fe629f30b2d0e9b1ad9185171df35051ae9039a60f56a276d730bc9752214546");
        typeMap.put("SACOAdditionalPresentation", "93358fb46e0760195e4655904232e60fd092feaaec6dbcd887c7fbdc224cdb26");
        typeMap.put("SACOPTranscription", "0ed3ef5c075a0d3abad5753fcd657659b7f498b92332016908eb144a8d91af7a");
        typeMap.put("SACOPSingleImage", "9173ab33f87243e41add54612194c2cff3576bfcf5d350d0d76bdedb3b987099");
        typeMap.put("SACOAAudioTrack", "717d4da8874e328c5d729eaf2977716c9b050be348a62649b4c318b287e70dfc");
        typeMap.put("SACOExhibit", "f616d091bdc9fb75e7c51f1a831f07df610f054cd3edac9a57be662dc1871c7b");
        typeMap.put("SACOEntity", "5004fae54a535e8f9fc9269d0144df3166884180a4f4c46741ee38d41c00b519");
        typeMap.put("SACOAStandardImage", "24e81aa7c87b935ffecce85b5d221400647ff6ebc4f7ad19f650415c6b3f5908");
        typeMap.put("SACOListAccess", "987433d4c9bc10521dc84835a4305ed65ca320a59b8ee316fc3b5b393181c74b");
        typeMap.put("SACOAImage", "0d577ba639bd73bf87d2e8b84f38204fd8967f6bb4fcef5ca2d4934c7f6a31f1");
        typeMap.put("SACOAWeblink", "1031fd64777c243db7034a4d0602eb5b3c56414cc392b781edbc27430509cc54");
        typeMap.put("SACOPAttach", "836e961f20993767a2cecc560b06d4d731b9df0551d8670d074ea94750981c37");
        typeMap.put("SACOAAttachBundle", "82fb2f1ce2778839b52e70d85686bf749a43dab7e6b0d589240336b1420dd19b");
        typeMap.put("SACOPVideo", "092f75b16d958d2e286d3c26653fd0dbc82fbe67527ff06c82a7a150f2215350");
        typeMap.put("SACOAVideoTrack", "4a90a85e551a9531760f3aa85df1de98983015ab35d553e90966eb262df22e99");
        typeMap.put("SACOLanguage", "85b328f9a8a8980719f5ae924725ca491d0ac8c88a09b0bd7c437642004291ef");
        typeMap.put("SACOAsset", "ca9f930ae2ad2e6e2182c1fc43f5589f5ec236e018a8babc82947998e54e03f2");
        typeMap.put("SACOExhibitContainer", "55dc96b8695f8420cf9f491754e63752813a61c8f8f838421d2414fd33a6cc2b");
        typeMap.put("SACOPresentation", "fd04a98cf37a1a177d87c3ff0e3a6ca3b87cfdb747b8ee3b26b77226e9904948");
        typeMap.put("SACOAThumbnailImage", "03607b8e8de3cdf787389b4b568be8ba269ed65860b5d42b23aa37cea2aca2a8");
        typeMap.put("SACOContainer", "e76271d8410ec15d23280a35c2e7830f44a1f3d6606e48625429a867d1dfd659");
        typeMap.put("SACOAttachAccess", "321665146f8fb96f4f4a878856b14c914769b1b0d2d1765f36659538c7d02bbf");
        typeMap.put("SACOStandardPresentation", "1efc82d2693c8009e1c78537a5009e2a678f9337a1cf3e057d1c3106a5e11ec2");
        typeMap.put("SACOGuidingPresentation", "2ca3e03e6471c24a0ac85732c192cf2150e7693f0f3f0d15807a8d132ab3da58");
        // HashMap.put replaces the value on a repeated key, so a duplicated name would silently
        // drop its earlier entry; the 28 names here are all distinct.
        return typeMap;
    }
}
