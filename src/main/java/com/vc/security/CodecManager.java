/*
 * Enumerates the device's MediaCodec video codecs and keeps VP8 and H.264 encoders and decoders
 * that pass the device-preset filters and offer a usable colour format. It then hands them to the
 * native layer. inquiryInstalledCodecList drives everything: it clears state, fills encoderList
 * and decoderList through selectCodec21 or selectCodec depending on API level, and builds one
 * descriptor array with encoders first. It passes that array with preset tuning to SetMediaCodecs,
 * whose result becomes encoderIndex, and then copies hardware-codec preferences into CodecState.
 * The lookup and mime getters read the lists and indices that this call fills, so they give empty
 * results before it runs.
 */
package com.vc.security;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.DevicePreset;
import com.vc.hwlib.codec.CodecState;
import com.vc.interfaces.ICodecHelper;
import com.vc.jnilib.data.VCodecDescriptor;
import com.vc.model.VCEngine;
import com.vc.utils.log.AppLogger;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

@TargetApi(19)
public class CodecManager implements ICodecHelper {
  
  public static final String TAG = CodecManager.class.getSimpleName();
  
  /** Mime type of the VP8 video codec */
  public static final String CODEC_TAG_VP8       = "video/x-vnd.on2.vp8";
  
  /** Mime type of the H.264 AVC video codec */
  public static final String CODEC_TAG_MP4       = "video/avc";

  /**
   * Codec names whose lowercased form contains this substring are skipped in both enumeration
   * paths.
   */
  private static final String SECURE_SUBSTR = ".secure";
  private static final boolean PRINT_LOG = false;
  /**
   * Upper bound on how many decoders getMaxCodecInstanceByName keeps alive at once while probing.
   */
  private static int TEST_MAX_CODECS = 64;

  /**
   * Index into encoderList returned by SetMediaCodecs; -1 means encoding is unsupported. It is
   * reset to -1 at the start of every inquiry and again on failure.
   */
  private int encoderIndex = -1;
  /**
   * Same meaning for decoderList; isDecodingSupported and getDecoderMime treat any value above -1
   * as a valid list index.
   */
  private int decoderIndex = -1;

  /**
   * Mime types that enumeration accepts, matched ignoring case; the constructor fills it with VP8,
   * then H.264.
   */
  private ArrayList<String> supportedMimeList = new ArrayList<String>();

  /**
   * One accepted codec-and-mime pair: the platform info, the chosen profile and level, the
   * selected colour format, and the maximum number of concurrent instances.
   */
  private class CMCodecInfo {
    public CMCodecInfo(MediaCodecInfo codecInfo, String ctag, Integer cprofile,
        Integer clevel, Integer ccolor, Integer maxInst) {
      info = codecInfo;
      name = codecInfo.getName();
      tag = ctag;
      profile = cprofile;
      level = clevel;
      color = ccolor;
      maxInstances = maxInst;
    }
    
    MediaCodecInfo info;
    String        name          = "";
    String        tag           = "";   //Mime describing codec
    Integer       profile       = -1;   //-1 not presented, else value
    Integer       level         = -1;   //-1 not presented, else value
    Integer       color         = -1;   //-1 not presented, else value
    Integer       maxInstances  = 0;    //Max instance of this codec
  }

  /**
   * Filled in platform enumeration order. A codec that supports both accepted mimes appears once
   * for each.
   */
  private ArrayList<CMCodecInfo> encoderList      = new ArrayList<>();
  private ArrayList<CMCodecInfo> decoderList      = new ArrayList<>();

  public CodecManager() {
    supportedMimeList.add(CODEC_TAG_VP8);
    supportedMimeList.add(CODEC_TAG_MP4);
  }
  
  /**
   * Allocates a new array with a's runtime component type and copies a, then b, into it. For
   * example, lengths 2 and 3 give a 5-element array with b starting at index 2.
   */
  private <T> T[] concatenate (T[] a, T[] b) {
    int aLen = a.length;
    int bLen = b.length;

    @SuppressWarnings("unchecked")
    T[] c = (T[]) Array.newInstance(a.getClass().getComponentType(), aLen+bLen);
    System.arraycopy(a, 0, c, 0, aLen);
    System.arraycopy(b, 0, c, aLen, bLen);

    return c;
  }

  /**
   * Only the two supported mime tags map to a code, compared case-insensitively.
   */
  public static int fourccByTag(String tag){
    if (tag.equalsIgnoreCase(CODEC_TAG_VP8)){ return CodecState.VP8_FOURCC; }
    if (tag.equalsIgnoreCase(CODEC_TAG_MP4)){ return CodecState.h264_FOURCC; }
    throw new IllegalStateException("Unknown codec tag "+tag);
  }

  @Override
  public void inquiryInstalledCodecList() {
    
    try {
      // Both lists and indices are cleared first, so a repeated call does not append duplicate
      // entries.
      encoderIndex = -1;
      encoderList.clear();

      decoderIndex = -1;
      decoderList.clear();

      // These defaults reach the native layer unchanged below API 17 or when no codec passes the
      // filters: step 1, no maximum window geometry, and a null codec array.
      int hwEncStep = 1;
      boolean maxWindowGeo = false;
      VCodecDescriptor[] videoCodecs = null;
      
      // API 21 and later use the MediaCodecList instance API; API 17 to 20 use the static index
      // API.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          selectCodec21();
        } else {
          selectCodec();
        }

        int encoders_num = encoderList.size();
        int decoders_num = decoderList.size();
        int total_count = encoders_num + decoders_num;

        if (total_count > 0) {
          DevicePreset devPreset = VCEngine.getDevPreset();
          // Array layout puts encoders at 0..encoders_num-1 and decoders after them. For example,
          // 2 encoders and 3 decoders occupy indices 0-1 and 2-4.
          videoCodecs = new VCodecDescriptor[total_count];
          VCodecDescriptor descr;
          CMCodecInfo info;
          for (int i = 0; i < encoders_num; i++) {
            info = encoderList.get(i);
            descr = new VCodecDescriptor();
            descr.name = info.name;
            descr.tag = info.tag;
            descr.fourCC = fourccByTag(descr.tag);
            descr.isEncoder = true;
            descr.colourFormat = info.color;
            // Encoders keep the colour format chosen during enumeration and never decode to a
            // surface.
            descr.decodeToSurface = false;

            videoCodecs[i] = descr;
          }
          for (int i = 0; i < decoders_num; i++) {
            info = decoderList.get(i);
            descr = new VCodecDescriptor();
            descr.name = info.name;
            descr.tag = info.tag;
            descr.fourCC = fourccByTag(descr.tag);
            descr.isEncoder = false;
            // Decoders take their colour format and surface flag from the preset for their codec
            // kind. A preset format of 0 falls back to the enumerated colour; any non-H.264 tag
            // uses the VP8 preset values.
            if (descr.fourCC == CodecState.h264_FOURCC){
              descr.colourFormat = devPreset.H264_DEC_FMT == 0 ?
                  info.color : devPreset.H264_DEC_FMT;
              descr.decodeToSurface = devPreset.H264_DEC_SURFACE;
            }else{
              descr.colourFormat = devPreset.VP8_DEC_FMT == 0 ?
                  info.color : devPreset.VP8_DEC_FMT;
              descr.decodeToSurface = devPreset.VP8_DEC_SURFACE;
            }

            videoCodecs[i+encoders_num] = descr;
          }

          // Preset tuning replaces the defaults only when at least one codec was found.
          hwEncStep = devPreset.HW_ENC_STEP;
          maxWindowGeo = devPreset.MAX_WINDOW_GEOMETRY;
        }
      }

      // getEncoderMime uses the returned value directly as an index into encoderList. That works
      // because encoders fill the front of the descriptor array in list order.
      encoderIndex = VCEngine.getManagers().getAppLogic().getJniManager()
          .SetMediaCodecs(videoCodecs, hwEncStep, maxWindowGeo);
      AppLogger.i("CodecState", "Setting Media Codecs finished");
      // Runs after the native call so that the CodecState flags reflect the stored preferences,
      // which are seeded on first launch.
      updateCodecStates(new PreferencesManager(VCEngine.appInfo().getAppCtx()));
    } catch (Exception e) {
      // Any failure, such as an unknown tag from fourccByTag or an error in the native call,
      // leaves both lists empty and both indices at -1. It is then rethrown as a RuntimeException
      // that carries only the message.
      encoderIndex = -1;
      encoderList.clear();
      decoderIndex = -1;
      decoderList.clear();
      AppLogger.printStackTraceI(e);
      throw new RuntimeException(e.getMessage());
    }
  }
  
  /**
   * On first launch, seeds the four hardware flags from the preset and marks the launch as done,
   * so later calls keep the stored values. It then always copies all four flags into CodecState.
   */
  private void updateCodecStates(PreferencesManager pm){
    if (pm.isFirstAppLaunch()) {
      firstInit(pm);
      pm.firstLaunchOccurred();
    }
  
    CodecState.setHardwareVideoEncode_VP8(pm.isUseHardwareEncoded_VP8());
    CodecState.setHardwareVideoEncode_H264(pm.isUseHardwareEncoded_H264());
    CodecState.setHardwareVideoDecode_VP8(pm.isUseHardwareDecoded_VP8());
    CodecState.setHardwareVideoDecode_H264(pm.isUseHardwareDecoded_H264());
  }
  
  /**
   * Each flag becomes true only when its preset value is 3. For example, VP8_ENC 3 gives true,
   * while 0 or 1 gives false.
   */
  private void firstInit(PreferencesManager pm) {
    DevicePreset devPreset = VCEngine.getDevPreset();
    pm.putUseHardwareEncoded_VP8(isWhiteListed(devPreset.VP8_ENC));
    pm.putUseHardwareEncoded_H264(isWhiteListed(devPreset.H264_ENC));
    pm.putUseHardwareDecoded_VP8(isWhiteListed(devPreset.VP8_DEC));
    pm.putUseHardwareDecoded_H264(isWhiteListed(devPreset.H264_DEC));
  }
  
  private static boolean isWhiteListed(int val){
    return val == 3;
  }

  /**
   * Lists every codec with ALL_CODECS. If the list cannot be read, the loop runs over an empty
   * array and both lists stay empty.
   */
  private void selectCodec21(){
    int n_codecs = 0;
    MediaCodecInfo[] CodecInfos = null;
    try
    {
      MediaCodecList List = new MediaCodecList(MediaCodecList.ALL_CODECS);
      CodecInfos = List.getCodecInfos();
      n_codecs = CodecInfos.length;
    }
    catch(Exception E)
    {
      AppLogger.printStackTraceI(E) ;
      n_codecs = 0;
      CodecInfos = new MediaCodecInfo[0];
    }

    DevicePreset devPreset = VCEngine.getDevPreset();
    for(MediaCodecInfo codecInfo : CodecInfos)
    {
      // Names are lowercased once, so the ignore-list check and the secure-substring check ignore
      // case.
      String lcCodecName = codecInfo.getName().toLowerCase();
      if (devPreset.isVideoCodecIgnored(lcCodecName)){
        AppLogger.w(TAG, "VCodec "+codecInfo.getName()+" is in ignorelist");
        continue;
      }

      if (lcCodecName.contains(SECURE_SUBSTR)){
        AppLogger.w(TAG, "VCodec "+codecInfo.getName()+" has substr "
            +SECURE_SUBSTR+". Ignoring...");
        continue;
      }

      String[] codecTypes = codecInfo.getSupportedTypes();
      for(String codecType : codecTypes)
      {
        try {
          MediaCodecInfo.CodecCapabilities capabilities =
              codecInfo.getCapabilitiesForType(codecType);

          // A mime type with no usable colour format is dropped before mime matching.
          int color = this.selectColorSpaceFromArray(capabilities.colorFormats);
          if (color < 0)
            continue;

          for(String codecMime : supportedMimeList)
            if(codecType.equalsIgnoreCase(codecMime))
            {
              MediaCodecInfo.CodecProfileLevel Profile = null;

              boolean isVP8 = codecType.equals(CODEC_TAG_VP8);
              boolean isMp4 = !isVP8 && codecType.equals(CODEC_TAG_MP4);
              boolean isEncoder = codecInfo.isEncoder();
              int foucc = isVP8 ? CodecState.VP8_FOURCC : isMp4 ? CodecState.h264_FOURCC : -1;
              // Preset state 1 excludes this codec kind in this direction. Otherwise the kind is
              // marked available on the preset before a profile is chosen.
              if (devPreset.getVCodecState(foucc, isEncoder) == 1) {
                AppLogger.i(TAG, (isEncoder ? "En" : "De") + "coder blacklisted: " +
                    codecInfo.getName() + " " + codecType);
                continue;
              }
              devPreset.setVCodeAvailable(foucc, isEncoder);

              if (isMp4) {
                Profile = SelectCodecTypeProfile264(capabilities.profileLevels);
              } else if (isVP8) {
                Profile = SelectCodecTypeProfileVP8(capabilities.profileLevels);
              }

              // Profile and level stay -1 when no suitable profile entry exists, for example a VP8
              // codec without Main at Version0.
              int prof = -1;
              int level = -1;
              int maxInstances = 0;
              if (Profile != null) {
                prof = Profile.profile;
                level = Profile.level;
              }
              // The instance limit is only queried on API 23 and later; before that it stays 0.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                maxInstances = capabilities.getMaxSupportedInstances();
              }
              CMCodecInfo info = new CMCodecInfo(codecInfo, codecType, prof, level,
                  color, maxInstances);
              if (isEncoder){
                encoderList.add(info);
              }else{
                decoderList.add(info);
              }
              Log("Found " + info.name + " " + codecType);
            }
        }catch (Exception e){
          Log("Codec "+codecType+" capabilities failed, search next.");
        }
      }
    }
  }

  /**
   * Counterpart of selectCodec21 for API 17 to 20, walking codecs by index with the same filters
   * and profile choice. maxInstances is always 0 on this path.
   */
  private void selectCodec()
  {
    int n_codecs = 0;
    MediaCodecInfo[] CodecInfos = null;
    n_codecs = MediaCodecList.getCodecCount();

    MediaCodecInfo codecInfo;
    DevicePreset devPreset = VCEngine.getDevPreset();
    for(int i = 0; i < n_codecs; i++)
    {
      codecInfo = MediaCodecList.getCodecInfoAt(i);

      String lcCodecName = codecInfo.getName().toLowerCase();
      if (devPreset.isVideoCodecIgnored(lcCodecName)){
        AppLogger.w(TAG, "VCodec "+codecInfo.getName()+" is in ignorelist");
        continue;
      }

      if (lcCodecName.contains(SECURE_SUBSTR)){
        AppLogger.w(TAG, "VCodec "+codecInfo.getName()+" has substr "
            +SECURE_SUBSTR+". Ignoring...");
        continue;
      }

      String[] codecTypes = codecInfo.getSupportedTypes();
      for(String codecType : codecTypes)
      {
        try {
          MediaCodecInfo.CodecCapabilities capabilities =
              codecInfo.getCapabilitiesForType(codecType);

          int color = this.selectColorSpaceFromArray(capabilities.colorFormats);
          if (color < 0)
            continue;

          for (String codecMime : supportedMimeList)
            if (codecType.equalsIgnoreCase(codecMime)) {
              MediaCodecInfo.CodecProfileLevel Profile = null;

              boolean isVP8 = codecType.equals(CODEC_TAG_VP8);
              boolean isMp4 = !isVP8 && codecType.equals(CODEC_TAG_MP4);
              boolean isEncoder = codecInfo.isEncoder();
              int foucc = isVP8 ? CodecState.VP8_FOURCC : isMp4 ? CodecState.h264_FOURCC : -1;
              if (devPreset.getVCodecState(foucc, isEncoder) == 1) {
                AppLogger.i(TAG, (isEncoder ? "En" : "De") + "coder blacklisted: " +
                    codecInfo.getName() + " " + codecType);
                continue;
              }
              devPreset.setVCodeAvailable(foucc, isEncoder);
              if (isMp4) {
                Profile = SelectCodecTypeProfile264(capabilities.profileLevels);
              } else if (isVP8) {
                Profile = SelectCodecTypeProfileVP8(capabilities.profileLevels);
              }

              int prof = -1;
              int level = -1;
              int maxInstances = 0;
              if (Profile != null) {
                prof = Profile.profile;
                level = Profile.level;
              }
              CMCodecInfo info = new CMCodecInfo(codecInfo, codecType, prof, level,
                  color, maxInstances);
              if (isEncoder){
                encoderList.add(info);
              }else{
                decoderList.add(info);
              }
              Log("Found " + info.name + " " + codecType);
            }
        }catch (Exception e){
          Log("Codec "+codecType+" capabilities failed, search next.");
        }
      }
    }
  }

  /**
   * Returns the first entry whose tag equals mime exactly, comparing case, or null if none does.
   * When several codecs share a mime, the earliest enumerated one wins.
   */
  private CMCodecInfo getInfoByMime(ArrayList<CMCodecInfo> list, String mime){
    for(CMCodecInfo codecInfo : list) {
      if (codecInfo.tag.equals(mime)){
        return codecInfo;
      }
    }
    return null;
  }

  @Override
  public MediaCodecInfo getEncoderByMime(String mime) {
    final CMCodecInfo codecInfo = getInfoByMime(encoderList, mime);
    return codecInfo == null ? null : codecInfo.info;
  }
  
  @Override
  public MediaCodecInfo getDecoderByMime(String mime) {
    final CMCodecInfo codecInfo = getInfoByMime(decoderList, mime);
    return codecInfo == null ? null : codecInfo.info;
  }

  @Override
  public boolean isEncodingSupported() {
    return encoderIndex > -1;
  }

  @Override
  public boolean isDecodingSupported() {
    return decoderIndex > -1;
  }

  @Override
  public String getEncoderMime() {
    // Returns null while encoderIndex is -1, which includes before any inquiry and after a failed
    // one.
    return isEncodingSupported() ? encoderList.get(encoderIndex).tag : null;
  }

  @Override
  public String getDecoderMime() {
    return isDecodingSupported() ? decoderList.get(decoderIndex).tag : null;
  }

  @Override
  public int getMaxDecoderInstances(String mime){
    final CMCodecInfo codecInfo = getInfoByMime(decoderList, mime);
    return codecInfo == null ? 0 : codecInfo.maxInstances;
  }

  @Override
  public int getMaxEncoderInstances(String mime){
    final CMCodecInfo codecInfo = getInfoByMime(encoderList, mime);
    return codecInfo == null ? 0 : codecInfo.maxInstances;
  }

  /**
   * Among Baseline entries, picks the highest level up to 3.2; while the current pick is above
   * 3.2, any lower level replaces it. Example: levels 3.0, 4.0, 3.1 in that order give 3.0, then
   * keep 3.0, then 3.1. Levels 4.1 then 4.0 end at 4.0. Returns null when there is no Baseline
   * entry.
   */
  private MediaCodecInfo.CodecProfileLevel SelectCodecTypeProfile264(MediaCodecInfo.
      CodecProfileLevel[] levels)
  {
    MediaCodecInfo.CodecProfileLevel Result = null;
    for(MediaCodecInfo.CodecProfileLevel Profile : levels)
      //Поиск baseline////
      if(Profile.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline)
      {
        if(null == Result)
          Result = Profile;
        //поиск самого большого, но только до 3.2, включительно
        else if(Profile.level > Result.level
            && Profile.level <= MediaCodecInfo.CodecProfileLevel.AVCLevel32)
          Result = Profile;
        //если уже лучше чем 3.2 то тогда поиск более маленького
        else if(Result.level > MediaCodecInfo.CodecProfileLevel.AVCLevel32
            && Profile.level < Result.level)
          Result = Profile;
      }
    return Result;
  }
  /**
   * Returns the first Main-profile entry at level Version0, or null when none exists.
   */
  private MediaCodecInfo.CodecProfileLevel SelectCodecTypeProfileVP8(
      MediaCodecInfo.CodecProfileLevel[] levels){
    for(MediaCodecInfo.CodecProfileLevel Profile : levels) {
      if(Profile.profile == MediaCodecInfo.CodecProfileLevel.VP8ProfileMain
          && Profile.level == MediaCodecInfo.CodecProfileLevel.VP8Level_Version0) {
        return Profile;
      }
    }
    return null;
  }

  /**
   * Unboxes both lists into one int array, the first list and then the second. A null element
   * throws NullPointerException.
   */
  private int[] convertPrimitive(ArrayList<Integer> integers1,
                                 ArrayList<Integer> integers2)
  {
    int[] ret = new int[integers1.size() + integers2.size()];
    int i = 0;
    for (Integer n : integers1) {
      ret[i++] = n;
    }
    for (Integer n : integers2) {
      ret[i++] = n;
    }
    return ret;
  }

  /**
   * Выбор формата цвета кодека:
   * COLOR_FormatYUV420Planar (#19) возвращается сразу,
   * иначе COLOR_FormatYUV420SemiPlanar (#21), в том числе для вендорских
   * форматов с префиксом 0x7F000, кроме 0x789; -1 если ничего не подошло.
   */
  private int selectColorSpaceFromArray(int[] arColorSpaces)
  {
    // A null array yields -1. Example: {21, 19} stores 21 and then returns 19 at once.
    int result = -1;
    if (arColorSpaces != null) {
      for (int colorFormat : arColorSpaces) {
        if(colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar){
          result = colorFormat;
        }
        if(colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar){
          return colorFormat;
        }
        int test = colorFormat & 0xfff;
        // Shifting right by 12 isolates the upper bits for the prefix test, and the low 12 bits
        // are compared separately. For example, 0x7F000100 gives prefix 0x7F000 and low part
        // 0x100, so the result is 21.
        if((colorFormat >> 12) == 0x7F000
            && test != 0x789
        ){
          result = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }
      }
    }
    return result;
  }

  /**
   * Debug-level log under this class's tag, used for per-codec enumeration messages.
   */
  void Log(String s) {
    AppLogger.d(TAG, s);
  }

  @Override
  public void configureManager() {
    
  }
  
  @Override
  protected void finalize() throws Throwable {
    // Finalization is logged only when the config is not a Play Market release.
    if (!VCEngine.getConfig().isPlayMarketRelease) {
      AppLogger.i(TAG, "Finalize");
    }
    super.finalize();
  }

  @Override
  public boolean isInWhiteList() {
    return true;
  }
  
  @Override
  public boolean isInBlackList() {
    return false;
  }
  
  @Override
  public void startManager() {

  }
  
  @Override
  public void stopManager() {
    
  }

  /**
   * Counts how many decoders for mime can run at once by creating, configuring at 1920x1080 and
   * starting them. It stops at the first exception or at TEST_MAX_CODECS live instances, then
   * releases all of them and returns the count.
   */
  private int getMaxCodecInstanceByName(String mime) {
    Vector<MediaCodec> codes = new Vector<>();
    MediaCodec code = null;
    // 1920x1080
    MediaFormat format = MediaFormat.createVideoFormat(mime, 1920, 1080);
    for (int i = 0; i < TEST_MAX_CODECS; i++) {
      try {
        code = MediaCodec.createDecoderByType(mime);
        code.configure(format, null, null, 0);
        code.start();
        codes.add(code);
        code = null;
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
        break;
      } catch (IOException e) {
        e.printStackTrace();
        break;
      } catch (Exception e) {
        e.printStackTrace();
        break;
      } finally {
        // Releases a decoder that was created but failed before it was stored; after a successful
        // add, code is null, so nothing is released twice.
        if (code != null) {
          code.release();
          code = null;
        }
      }
    }

    int actualMax = codes.size();
    for (int i = 0; i < actualMax; i++) {
      codes.get(i).release();
    }
    codes.clear();
    return actualMax;
  }
}
