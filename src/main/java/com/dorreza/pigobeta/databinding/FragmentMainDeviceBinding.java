/*
 * Builds a typed view of the fragment_main_device layout. Either inflate overload creates the tree
 * from R.layout.fragment_main_device, attaches it if asked, and passes the root to bind. An
 * already inflated tree can also go straight to bind. bind looks up each required child by its id,
 * in a fixed order, and hands them to the private constructor, which stores them in public final
 * fields; getRoot returns the top view. If any lookup finds nothing, bind throws a
 * NullPointerException that names the first absent id, so no instance is built with a null view.
 */
package com.dorreza.pigobeta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.dorreza.pigobeta.R;

/**
 * Implements ViewBinding, so code that only knows the interface can still reach the root through
 * getRoot. The class is final and its only constructor is private, so instances come only from the
 * static inflate and bind methods in this class. An instance holds nothing but view references.
 * Keeping one therefore keeps the whole view tree reachable for as long as the instance is kept.
 */
public final class FragmentMainDeviceBinding implements ViewBinding {
  /**
   * Private, unlike the child fields, and reachable only through getRoot. It is the same object
   * bind received, cast to ConstraintLayout. The layout's top element must therefore be a
   * ConstraintLayout or a subclass; otherwise bind fails with a ClassCastException once all child
   * lookups have succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bnvMainDevice;

  /**
   * The declared type of each field is also the type bind casts the looked-up view to. The
   * ImageButton fields from here through btnDeviceWifiStaSsid therefore require the element with
   * the matching id to be an ImageButton or a subclass. A view of another class under that id
   * makes bind throw a ClassCastException instead of the NullPointerException used for a missing
   * id.
   */
  @NonNull
  public final ImageButton btnDeviceEvaDebounce;

  @NonNull
  public final ImageButton btnDeviceEvaFunction;

  @NonNull
  public final ImageButton btnDeviceEvaPolarity;

  @NonNull
  public final ImageButton btnDeviceEvbDebounce;

  @NonNull
  public final ImageButton btnDeviceEvbFunction;

  @NonNull
  public final ImageButton btnDeviceEvbPolarity;

  @NonNull
  public final ImageButton btnDeviceEvbPulsePeriod;

  @NonNull
  public final ImageButton btnDeviceFixedCoords;

  @NonNull
  public final ImageButton btnDeviceGnssConstellations;

  @NonNull
  public final ImageButton btnDeviceK803Compat;

  @NonNull
  public final ImageButton btnDeviceKinematicRate;

  @NonNull
  public final ImageButton btnDeviceNmeaBaudRate;

  @NonNull
  public final ImageButton btnDeviceNmeaInterface;

  @NonNull
  public final ImageButton btnDeviceNmeaOutputRate;

  @NonNull
  public final ImageButton btnDevicePimu;

  @NonNull
  public final ImageButton btnDeviceRtcmFormat;

  @NonNull
  public final ImageButton btnDeviceRtcmRate;

  @NonNull
  public final ImageButton btnDeviceSerialFunction;

  @NonNull
  public final ImageButton btnDeviceSilentMode;

  @NonNull
  public final ImageButton btnDeviceStartupMode;

  @NonNull
  public final ImageButton btnDeviceStaticAntH;

  @NonNull
  public final ImageButton btnDeviceStaticFix;

  @NonNull
  public final ImageButton btnDeviceStaticRate;

  @NonNull
  public final ImageButton btnDeviceVolume;

  @NonNull
  public final ImageButton btnDeviceWifiChannel;

  @NonNull
  public final ImageButton btnDeviceWifiPower;

  @NonNull
  public final ImageButton btnDeviceWifiStaPsk;

  @NonNull
  public final ImageButton btnDeviceWifiStaSsid;

  /**
   * Most fields from here on are MaterialButton, a Button subclass from the Material components
   * library. The element with this id must be a MaterialButton or a subclass for bind to succeed,
   * so replacing it in the layout with a plain Button would break binding. Code that calls
   * MaterialButton-only methods on these fields also depends on the declared type.
   */
  @NonNull
  public final MaterialButton btnMainDeviceConfigureReceive;

  /**
   * An ImageButton sits among MaterialButton fields here. Fields follow the alphabetical order of
   * their ids, not their view types, so when the layout changes the declared type has to be
   * checked one field at a time against the element that carries the id.
   */
  @NonNull
  public final ImageButton btnMainDeviceCopyLastError;

  @NonNull
  public final MaterialButton btnMainDeviceDisconnect;

  @NonNull
  public final MaterialButton btnMainDeviceFirmware;

  @NonNull
  public final MaterialButton btnMainDeviceKinematicStart;

  @NonNull
  public final MaterialButton btnMainDeviceKinematicStop;

  @NonNull
  public final MaterialButton btnMainDevicePimuTestDisable;

  @NonNull
  public final MaterialButton btnMainDevicePimuTestOpen;

  @NonNull
  public final MaterialButton btnMainDeviceSound;

  @NonNull
  public final MaterialButton btnMainDeviceStartFileServer;

  @NonNull
  public final MaterialButton btnMainDeviceStartNtrip;

  @NonNull
  public final MaterialButton btnMainDeviceStartNtripRemote;

  @NonNull
  public final MaterialButton btnMainDeviceStartNtripSta;

  @NonNull
  public final MaterialButton btnMainDeviceStartPimuTest;

  @NonNull
  public final MaterialButton btnMainDeviceStartRadioReceive;

  @NonNull
  public final MaterialButton btnMainDeviceStartRadioTransmit;

  @NonNull
  public final MaterialButton btnMainDeviceStaticStart;

  @NonNull
  public final MaterialButton btnMainDeviceStaticStop;

  @NonNull
  public final MaterialButton btnMainDeviceStopFileServer;

  /**
   * The btnWifiPage fields mix two types. The channel, power, StaPsk and StaSsid buttons are
   * ImageButton, while RefreshStatus, Scan and TestMode are MaterialButton. A change of element
   * type in the layout must be matched in the field, the constructor parameter and the local in
   * bind, since those are three separate declarations.
   */
  @NonNull
  public final ImageButton btnWifiPageChannel;

  @NonNull
  public final ImageButton btnWifiPagePower;

  @NonNull
  public final MaterialButton btnWifiPageRefreshStatus;

  @NonNull
  public final MaterialButton btnWifiPageScan;

  @NonNull
  public final ImageButton btnWifiPageStaPsk;

  @NonNull
  public final ImageButton btnWifiPageStaSsid;

  @NonNull
  public final MaterialButton btnWifiPageTestMode;

  /**
   * Same type as the root, but a separate view found by id beneath it. Because the lookup searches
   * only below the root, this field never holds the root object, even if the top element carried
   * the same id.
   */
  @NonNull
  public final ConstraintLayout clDeviceInfo;

  /**
   * A Material CircularProgressIndicator. Like every other field it is just a reference: bind
   * neither shows, hides nor starts it, so its state after binding is whatever the layout
   * declares.
   */
  @NonNull
  public final CircularProgressIndicator cpiWifiPageScan;

  /**
   * The LinearLayout fields from here through llWifiPageStaSsid are containers. A single call on a
   * container, such as setVisibility, acts on every child inside it. Because bind looks up each
   * child from the root and not from its container, a child can move between containers in the
   * layout without breaking binding, as long as it stays under the root.
   */
  @NonNull
  public final LinearLayout llMainDeviceEvaDebounce;

  @NonNull
  public final LinearLayout llMainDeviceEvaFunction;

  @NonNull
  public final LinearLayout llMainDeviceEvaPolarity;

  @NonNull
  public final LinearLayout llMainDeviceEvbDebounce;

  @NonNull
  public final LinearLayout llMainDeviceEvbFunction;

  @NonNull
  public final LinearLayout llMainDeviceEvbPolarity;

  @NonNull
  public final LinearLayout llMainDeviceEvbPulsePeriod;

  @NonNull
  public final LinearLayout llMainDeviceFixedCoords;

  @NonNull
  public final LinearLayout llMainDeviceGnssConstellations;

  @NonNull
  public final LinearLayout llMainDeviceInfo;

  @NonNull
  public final LinearLayout llMainDeviceIp;

  @NonNull
  public final LinearLayout llMainDeviceK803Compat;

  @NonNull
  public final LinearLayout llMainDeviceKinematicRate;

  @NonNull
  public final LinearLayout llMainDeviceLastError;

  @NonNull
  public final LinearLayout llMainDeviceMainActions;

  @NonNull
  public final LinearLayout llMainDeviceMode;

  @NonNull
  public final LinearLayout llMainDeviceModeStatus;

  @NonNull
  public final LinearLayout llMainDeviceNmeaBaudRate;

  @NonNull
  public final LinearLayout llMainDeviceNmeaInterface;

  @NonNull
  public final LinearLayout llMainDeviceNmeaOutputRate;

  @NonNull
  public final LinearLayout llMainDevicePimu;

  @NonNull
  public final LinearLayout llMainDevicePimuTestActive;

  @NonNull
  public final LinearLayout llMainDeviceRtcmFormat;

  @NonNull
  public final LinearLayout llMainDeviceRtcmRate;

  @NonNull
  public final LinearLayout llMainDeviceSats;

  @NonNull
  public final LinearLayout llMainDeviceSerialFunction;

  @NonNull
  public final LinearLayout llMainDeviceSilentMode;

  @NonNull
  public final LinearLayout llMainDeviceStartupMode;

  @NonNull
  public final LinearLayout llMainDeviceStaticAntH;

  @NonNull
  public final LinearLayout llMainDeviceStaticFix;

  @NonNull
  public final LinearLayout llMainDeviceStaticRate;

  @NonNull
  public final LinearLayout llMainDeviceVolume;

  @NonNull
  public final LinearLayout llMainDeviceWifi;

  @NonNull
  public final LinearLayout llMainDeviceWifiChannel;

  @NonNull
  public final LinearLayout llMainDeviceWifiPage;

  @NonNull
  public final LinearLayout llMainDeviceWifiPower;

  @NonNull
  public final LinearLayout llMainDeviceWifiStaPsk;

  @NonNull
  public final LinearLayout llMainDeviceWifiStaSsid;

  @NonNull
  public final LinearLayout llWifiPageChannel;

  @NonNull
  public final LinearLayout llWifiPagePower;

  @NonNull
  public final LinearLayout llWifiPageStaPsk;

  @NonNull
  public final LinearLayout llWifiPageStaSsid;

  /**
   * A NestedScrollView reference, which lets callers scroll it or read its position. Views inside
   * it are still looked up from the root, not from this view, so whether a child sits inside the
   * scroll view does not matter to bind.
   */
  @NonNull
  public final NestedScrollView nsvMainDeviceContent;

  /**
   * bind sets neither an adapter nor a layout manager on this RecyclerView. The binding only holds
   * the reference, so anything the list shows has to be wired up by the code that holds the
   * binding.
   */
  @NonNull
  public final RecyclerView rvWifiPageScan;

  /**
   * TextView fields run from here to the end of the list. Many share a suffix with an ll field and
   * a btn field, such as EvaDebounce or WifiChannel. bind still looks up each one by its own id
   * and records no link between them, so renaming one id affects only its own field.
   */
  @NonNull
  public final TextView tvMainDeviceEvaDebounce;

  @NonNull
  public final TextView tvMainDeviceEvaFunction;

  @NonNull
  public final TextView tvMainDeviceEvaPolarity;

  @NonNull
  public final TextView tvMainDeviceEvbDebounce;

  @NonNull
  public final TextView tvMainDeviceEvbFunction;

  @NonNull
  public final TextView tvMainDeviceEvbPolarity;

  @NonNull
  public final TextView tvMainDeviceEvbPulsePeriod;

  /**
   * Has no ll container field with the same suffix. Like the rest it is required: if the layout
   * drops this id, bind fails rather than leaving the field empty.
   */
  @NonNull
  public final TextView tvMainDeviceFirmwareUpdateBadge;

  @NonNull
  public final TextView tvMainDeviceFixedCoords;

  @NonNull
  public final TextView tvMainDeviceGnssConstellations;

  @NonNull
  public final TextView tvMainDeviceInfo;

  @NonNull
  public final TextView tvMainDeviceIp;

  @NonNull
  public final TextView tvMainDeviceK803Compat;

  @NonNull
  public final TextView tvMainDeviceKinematicRate;

  @NonNull
  public final TextView tvMainDeviceLastError;

  @NonNull
  public final TextView tvMainDeviceMode;

  @NonNull
  public final TextView tvMainDeviceModeStatus;

  @NonNull
  public final TextView tvMainDeviceNmeaBaudRate;

  @NonNull
  public final TextView tvMainDeviceNmeaInterface;

  @NonNull
  public final TextView tvMainDeviceNmeaOutputRate;

  @NonNull
  public final TextView tvMainDevicePimu;

  @NonNull
  public final TextView tvMainDeviceRtcmFormat;

  @NonNull
  public final TextView tvMainDeviceRtcmRate;

  @NonNull
  public final TextView tvMainDeviceSats;

  @NonNull
  public final TextView tvMainDeviceSerialFunction;

  @NonNull
  public final TextView tvMainDeviceSilentMode;

  @NonNull
  public final TextView tvMainDeviceStartupMode;

  @NonNull
  public final TextView tvMainDeviceStaticAntH;

  @NonNull
  public final TextView tvMainDeviceStaticFix;

  @NonNull
  public final TextView tvMainDeviceStaticRate;

  @NonNull
  public final TextView tvMainDeviceVolume;

  @NonNull
  public final TextView tvMainDeviceWifi;

  @NonNull
  public final TextView tvMainDeviceWifiChannel;

  @NonNull
  public final TextView tvMainDeviceWifiPower;

  @NonNull
  public final TextView tvMainDeviceWifiStaPsk;

  @NonNull
  public final TextView tvMainDeviceWifiStaSsid;

  @NonNull
  public final TextView tvWifiPageChannel;

  @NonNull
  public final TextView tvWifiPageConnection;

  @NonNull
  public final TextView tvWifiPageEmptyScan;

  @NonNull
  public final TextView tvWifiPageIp;

  @NonNull
  public final TextView tvWifiPageMode;

  @NonNull
  public final TextView tvWifiPagePower;

  @NonNull
  public final TextView tvWifiPageRssi;

  @NonNull
  public final TextView tvWifiPageSsid;

  @NonNull
  public final TextView tvWifiPageStaPsk;

  @NonNull
  public final TextView tvWifiPageStaSsid;

  /**
   * Takes every view by position, in the same order as the fields. Many parameters share a type,
   * so Java's type checking cannot catch two swapped arguments in bind's call. When a view is
   * added or removed, the argument list there must be kept in exactly this order. The constructor
   * only assigns and makes no checks of its own. Non-null values are guaranteed only because it is
   * private and bind is the only code in the class that calls it.
   */
  private FragmentMainDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bnvMainDevice, @NonNull ImageButton btnDeviceEvaDebounce,
      @NonNull ImageButton btnDeviceEvaFunction, @NonNull ImageButton btnDeviceEvaPolarity,
      @NonNull ImageButton btnDeviceEvbDebounce, @NonNull ImageButton btnDeviceEvbFunction,
      @NonNull ImageButton btnDeviceEvbPolarity, @NonNull ImageButton btnDeviceEvbPulsePeriod,
      @NonNull ImageButton btnDeviceFixedCoords, @NonNull ImageButton btnDeviceGnssConstellations,
      @NonNull ImageButton btnDeviceK803Compat, @NonNull ImageButton btnDeviceKinematicRate,
      @NonNull ImageButton btnDeviceNmeaBaudRate, @NonNull ImageButton btnDeviceNmeaInterface,
      @NonNull ImageButton btnDeviceNmeaOutputRate, @NonNull ImageButton btnDevicePimu,
      @NonNull ImageButton btnDeviceRtcmFormat, @NonNull ImageButton btnDeviceRtcmRate,
      @NonNull ImageButton btnDeviceSerialFunction, @NonNull ImageButton btnDeviceSilentMode,
      @NonNull ImageButton btnDeviceStartupMode, @NonNull ImageButton btnDeviceStaticAntH,
      @NonNull ImageButton btnDeviceStaticFix, @NonNull ImageButton btnDeviceStaticRate,
      @NonNull ImageButton btnDeviceVolume, @NonNull ImageButton btnDeviceWifiChannel,
      @NonNull ImageButton btnDeviceWifiPower, @NonNull ImageButton btnDeviceWifiStaPsk,
      @NonNull ImageButton btnDeviceWifiStaSsid,
      @NonNull MaterialButton btnMainDeviceConfigureReceive,
      @NonNull ImageButton btnMainDeviceCopyLastError, @NonNull MaterialButton btnMainDeviceDisconnect,
      @NonNull MaterialButton btnMainDeviceFirmware,
      @NonNull MaterialButton btnMainDeviceKinematicStart,
      @NonNull MaterialButton btnMainDeviceKinematicStop,
      @NonNull MaterialButton btnMainDevicePimuTestDisable,
      @NonNull MaterialButton btnMainDevicePimuTestOpen, @NonNull MaterialButton btnMainDeviceSound,
      @NonNull MaterialButton btnMainDeviceStartFileServer,
      @NonNull MaterialButton btnMainDeviceStartNtrip,
      @NonNull MaterialButton btnMainDeviceStartNtripRemote,
      @NonNull MaterialButton btnMainDeviceStartNtripSta,
      @NonNull MaterialButton btnMainDeviceStartPimuTest,
      @NonNull MaterialButton btnMainDeviceStartRadioReceive,
      @NonNull MaterialButton btnMainDeviceStartRadioTransmit,
      @NonNull MaterialButton btnMainDeviceStaticStart,
      @NonNull MaterialButton btnMainDeviceStaticStop,
      @NonNull MaterialButton btnMainDeviceStopFileServer,
      @NonNull ImageButton btnWifiPageChannel, @NonNull ImageButton btnWifiPagePower,
      @NonNull MaterialButton btnWifiPageRefreshStatus, @NonNull MaterialButton btnWifiPageScan,
      @NonNull ImageButton btnWifiPageStaPsk, @NonNull ImageButton btnWifiPageStaSsid,
      @NonNull MaterialButton btnWifiPageTestMode, @NonNull ConstraintLayout clDeviceInfo,
      @NonNull CircularProgressIndicator cpiWifiPageScan,
      @NonNull LinearLayout llMainDeviceEvaDebounce,
      @NonNull LinearLayout llMainDeviceEvaFunction,
      @NonNull LinearLayout llMainDeviceEvaPolarity,
      @NonNull LinearLayout llMainDeviceEvbDebounce,
      @NonNull LinearLayout llMainDeviceEvbFunction,
      @NonNull LinearLayout llMainDeviceEvbPolarity,
      @NonNull LinearLayout llMainDeviceEvbPulsePeriod,
      @NonNull LinearLayout llMainDeviceFixedCoords,
      @NonNull LinearLayout llMainDeviceGnssConstellations, @NonNull LinearLayout llMainDeviceInfo,
      @NonNull LinearLayout llMainDeviceIp, @NonNull LinearLayout llMainDeviceK803Compat,
      @NonNull LinearLayout llMainDeviceKinematicRate,
      @NonNull LinearLayout llMainDeviceLastError,
      @NonNull LinearLayout llMainDeviceMainActions, @NonNull LinearLayout llMainDeviceMode,
      @NonNull LinearLayout llMainDeviceModeStatus,
      @NonNull LinearLayout llMainDeviceNmeaBaudRate,
      @NonNull LinearLayout llMainDeviceNmeaInterface,
      @NonNull LinearLayout llMainDeviceNmeaOutputRate, @NonNull LinearLayout llMainDevicePimu,
      @NonNull LinearLayout llMainDevicePimuTestActive,
      @NonNull LinearLayout llMainDeviceRtcmFormat, @NonNull LinearLayout llMainDeviceRtcmRate,
      @NonNull LinearLayout llMainDeviceSats, @NonNull LinearLayout llMainDeviceSerialFunction,
      @NonNull LinearLayout llMainDeviceSilentMode, @NonNull LinearLayout llMainDeviceStartupMode,
      @NonNull LinearLayout llMainDeviceStaticAntH, @NonNull LinearLayout llMainDeviceStaticFix,
      @NonNull LinearLayout llMainDeviceStaticRate, @NonNull LinearLayout llMainDeviceVolume,
      @NonNull LinearLayout llMainDeviceWifi, @NonNull LinearLayout llMainDeviceWifiChannel,
      @NonNull LinearLayout llMainDeviceWifiPage, @NonNull LinearLayout llMainDeviceWifiPower,
      @NonNull LinearLayout llMainDeviceWifiStaPsk, @NonNull LinearLayout llMainDeviceWifiStaSsid,
      @NonNull LinearLayout llWifiPageChannel, @NonNull LinearLayout llWifiPagePower,
      @NonNull LinearLayout llWifiPageStaPsk, @NonNull LinearLayout llWifiPageStaSsid,
      @NonNull NestedScrollView nsvMainDeviceContent, @NonNull RecyclerView rvWifiPageScan,
      @NonNull TextView tvMainDeviceEvaDebounce, @NonNull TextView tvMainDeviceEvaFunction,
      @NonNull TextView tvMainDeviceEvaPolarity, @NonNull TextView tvMainDeviceEvbDebounce,
      @NonNull TextView tvMainDeviceEvbFunction, @NonNull TextView tvMainDeviceEvbPolarity,
      @NonNull TextView tvMainDeviceEvbPulsePeriod,
      @NonNull TextView tvMainDeviceFirmwareUpdateBadge,
      @NonNull TextView tvMainDeviceFixedCoords,
      @NonNull TextView tvMainDeviceGnssConstellations, @NonNull TextView tvMainDeviceInfo,
      @NonNull TextView tvMainDeviceIp, @NonNull TextView tvMainDeviceK803Compat,
      @NonNull TextView tvMainDeviceKinematicRate, @NonNull TextView tvMainDeviceLastError,
      @NonNull TextView tvMainDeviceMode, @NonNull TextView tvMainDeviceModeStatus,
      @NonNull TextView tvMainDeviceNmeaBaudRate, @NonNull TextView tvMainDeviceNmeaInterface,
      @NonNull TextView tvMainDeviceNmeaOutputRate, @NonNull TextView tvMainDevicePimu,
      @NonNull TextView tvMainDeviceRtcmFormat, @NonNull TextView tvMainDeviceRtcmRate,
      @NonNull TextView tvMainDeviceSats, @NonNull TextView tvMainDeviceSerialFunction,
      @NonNull TextView tvMainDeviceSilentMode, @NonNull TextView tvMainDeviceStartupMode,
      @NonNull TextView tvMainDeviceStaticAntH, @NonNull TextView tvMainDeviceStaticFix,
      @NonNull TextView tvMainDeviceStaticRate, @NonNull TextView tvMainDeviceVolume,
      @NonNull TextView tvMainDeviceWifi, @NonNull TextView tvMainDeviceWifiChannel,
      @NonNull TextView tvMainDeviceWifiPower, @NonNull TextView tvMainDeviceWifiStaPsk,
      @NonNull TextView tvMainDeviceWifiStaSsid, @NonNull TextView tvWifiPageChannel,
      @NonNull TextView tvWifiPageConnection, @NonNull TextView tvWifiPageEmptyScan,
      @NonNull TextView tvWifiPageIp, @NonNull TextView tvWifiPageMode,
      @NonNull TextView tvWifiPagePower, @NonNull TextView tvWifiPageRssi,
      @NonNull TextView tvWifiPageSsid, @NonNull TextView tvWifiPageStaPsk,
      @NonNull TextView tvWifiPageStaSsid) {
    // The assignments have no side effects and could run in any order; only the parameter order
    // matters, because that is how bind's arguments reach the right fields.
    this.rootView = rootView;
    this.bnvMainDevice = bnvMainDevice;
    this.btnDeviceEvaDebounce = btnDeviceEvaDebounce;
    this.btnDeviceEvaFunction = btnDeviceEvaFunction;
    this.btnDeviceEvaPolarity = btnDeviceEvaPolarity;
    this.btnDeviceEvbDebounce = btnDeviceEvbDebounce;
    this.btnDeviceEvbFunction = btnDeviceEvbFunction;
    this.btnDeviceEvbPolarity = btnDeviceEvbPolarity;
    this.btnDeviceEvbPulsePeriod = btnDeviceEvbPulsePeriod;
    this.btnDeviceFixedCoords = btnDeviceFixedCoords;
    this.btnDeviceGnssConstellations = btnDeviceGnssConstellations;
    this.btnDeviceK803Compat = btnDeviceK803Compat;
    this.btnDeviceKinematicRate = btnDeviceKinematicRate;
    this.btnDeviceNmeaBaudRate = btnDeviceNmeaBaudRate;
    this.btnDeviceNmeaInterface = btnDeviceNmeaInterface;
    this.btnDeviceNmeaOutputRate = btnDeviceNmeaOutputRate;
    this.btnDevicePimu = btnDevicePimu;
    this.btnDeviceRtcmFormat = btnDeviceRtcmFormat;
    this.btnDeviceRtcmRate = btnDeviceRtcmRate;
    this.btnDeviceSerialFunction = btnDeviceSerialFunction;
    this.btnDeviceSilentMode = btnDeviceSilentMode;
    this.btnDeviceStartupMode = btnDeviceStartupMode;
    this.btnDeviceStaticAntH = btnDeviceStaticAntH;
    this.btnDeviceStaticFix = btnDeviceStaticFix;
    this.btnDeviceStaticRate = btnDeviceStaticRate;
    this.btnDeviceVolume = btnDeviceVolume;
    this.btnDeviceWifiChannel = btnDeviceWifiChannel;
    this.btnDeviceWifiPower = btnDeviceWifiPower;
    this.btnDeviceWifiStaPsk = btnDeviceWifiStaPsk;
    this.btnDeviceWifiStaSsid = btnDeviceWifiStaSsid;
    this.btnMainDeviceConfigureReceive = btnMainDeviceConfigureReceive;
    this.btnMainDeviceCopyLastError = btnMainDeviceCopyLastError;
    this.btnMainDeviceDisconnect = btnMainDeviceDisconnect;
    this.btnMainDeviceFirmware = btnMainDeviceFirmware;
    this.btnMainDeviceKinematicStart = btnMainDeviceKinematicStart;
    this.btnMainDeviceKinematicStop = btnMainDeviceKinematicStop;
    this.btnMainDevicePimuTestDisable = btnMainDevicePimuTestDisable;
    this.btnMainDevicePimuTestOpen = btnMainDevicePimuTestOpen;
    this.btnMainDeviceSound = btnMainDeviceSound;
    this.btnMainDeviceStartFileServer = btnMainDeviceStartFileServer;
    this.btnMainDeviceStartNtrip = btnMainDeviceStartNtrip;
    this.btnMainDeviceStartNtripRemote = btnMainDeviceStartNtripRemote;
    this.btnMainDeviceStartNtripSta = btnMainDeviceStartNtripSta;
    this.btnMainDeviceStartPimuTest = btnMainDeviceStartPimuTest;
    this.btnMainDeviceStartRadioReceive = btnMainDeviceStartRadioReceive;
    this.btnMainDeviceStartRadioTransmit = btnMainDeviceStartRadioTransmit;
    this.btnMainDeviceStaticStart = btnMainDeviceStaticStart;
    this.btnMainDeviceStaticStop = btnMainDeviceStaticStop;
    this.btnMainDeviceStopFileServer = btnMainDeviceStopFileServer;
    this.btnWifiPageChannel = btnWifiPageChannel;
    this.btnWifiPagePower = btnWifiPagePower;
    this.btnWifiPageRefreshStatus = btnWifiPageRefreshStatus;
    this.btnWifiPageScan = btnWifiPageScan;
    this.btnWifiPageStaPsk = btnWifiPageStaPsk;
    this.btnWifiPageStaSsid = btnWifiPageStaSsid;
    this.btnWifiPageTestMode = btnWifiPageTestMode;
    this.clDeviceInfo = clDeviceInfo;
    this.cpiWifiPageScan = cpiWifiPageScan;
    this.llMainDeviceEvaDebounce = llMainDeviceEvaDebounce;
    this.llMainDeviceEvaFunction = llMainDeviceEvaFunction;
    this.llMainDeviceEvaPolarity = llMainDeviceEvaPolarity;
    this.llMainDeviceEvbDebounce = llMainDeviceEvbDebounce;
    this.llMainDeviceEvbFunction = llMainDeviceEvbFunction;
    this.llMainDeviceEvbPolarity = llMainDeviceEvbPolarity;
    this.llMainDeviceEvbPulsePeriod = llMainDeviceEvbPulsePeriod;
    this.llMainDeviceFixedCoords = llMainDeviceFixedCoords;
    this.llMainDeviceGnssConstellations = llMainDeviceGnssConstellations;
    this.llMainDeviceInfo = llMainDeviceInfo;
    this.llMainDeviceIp = llMainDeviceIp;
    this.llMainDeviceK803Compat = llMainDeviceK803Compat;
    this.llMainDeviceKinematicRate = llMainDeviceKinematicRate;
    this.llMainDeviceLastError = llMainDeviceLastError;
    this.llMainDeviceMainActions = llMainDeviceMainActions;
    this.llMainDeviceMode = llMainDeviceMode;
    this.llMainDeviceModeStatus = llMainDeviceModeStatus;
    this.llMainDeviceNmeaBaudRate = llMainDeviceNmeaBaudRate;
    this.llMainDeviceNmeaInterface = llMainDeviceNmeaInterface;
    this.llMainDeviceNmeaOutputRate = llMainDeviceNmeaOutputRate;
    this.llMainDevicePimu = llMainDevicePimu;
    this.llMainDevicePimuTestActive = llMainDevicePimuTestActive;
    this.llMainDeviceRtcmFormat = llMainDeviceRtcmFormat;
    this.llMainDeviceRtcmRate = llMainDeviceRtcmRate;
    this.llMainDeviceSats = llMainDeviceSats;
    this.llMainDeviceSerialFunction = llMainDeviceSerialFunction;
    this.llMainDeviceSilentMode = llMainDeviceSilentMode;
    this.llMainDeviceStartupMode = llMainDeviceStartupMode;
    this.llMainDeviceStaticAntH = llMainDeviceStaticAntH;
    this.llMainDeviceStaticFix = llMainDeviceStaticFix;
    this.llMainDeviceStaticRate = llMainDeviceStaticRate;
    this.llMainDeviceVolume = llMainDeviceVolume;
    this.llMainDeviceWifi = llMainDeviceWifi;
    this.llMainDeviceWifiChannel = llMainDeviceWifiChannel;
    this.llMainDeviceWifiPage = llMainDeviceWifiPage;
    this.llMainDeviceWifiPower = llMainDeviceWifiPower;
    this.llMainDeviceWifiStaPsk = llMainDeviceWifiStaPsk;
    this.llMainDeviceWifiStaSsid = llMainDeviceWifiStaSsid;
    this.llWifiPageChannel = llWifiPageChannel;
    this.llWifiPagePower = llWifiPagePower;
    this.llWifiPageStaPsk = llWifiPageStaPsk;
    this.llWifiPageStaSsid = llWifiPageStaSsid;
    this.nsvMainDeviceContent = nsvMainDeviceContent;
    this.rvWifiPageScan = rvWifiPageScan;
    this.tvMainDeviceEvaDebounce = tvMainDeviceEvaDebounce;
    this.tvMainDeviceEvaFunction = tvMainDeviceEvaFunction;
    this.tvMainDeviceEvaPolarity = tvMainDeviceEvaPolarity;
    this.tvMainDeviceEvbDebounce = tvMainDeviceEvbDebounce;
    this.tvMainDeviceEvbFunction = tvMainDeviceEvbFunction;
    this.tvMainDeviceEvbPolarity = tvMainDeviceEvbPolarity;
    this.tvMainDeviceEvbPulsePeriod = tvMainDeviceEvbPulsePeriod;
    this.tvMainDeviceFirmwareUpdateBadge = tvMainDeviceFirmwareUpdateBadge;
    this.tvMainDeviceFixedCoords = tvMainDeviceFixedCoords;
    this.tvMainDeviceGnssConstellations = tvMainDeviceGnssConstellations;
    this.tvMainDeviceInfo = tvMainDeviceInfo;
    this.tvMainDeviceIp = tvMainDeviceIp;
    this.tvMainDeviceK803Compat = tvMainDeviceK803Compat;
    this.tvMainDeviceKinematicRate = tvMainDeviceKinematicRate;
    this.tvMainDeviceLastError = tvMainDeviceLastError;
    this.tvMainDeviceMode = tvMainDeviceMode;
    this.tvMainDeviceModeStatus = tvMainDeviceModeStatus;
    this.tvMainDeviceNmeaBaudRate = tvMainDeviceNmeaBaudRate;
    this.tvMainDeviceNmeaInterface = tvMainDeviceNmeaInterface;
    this.tvMainDeviceNmeaOutputRate = tvMainDeviceNmeaOutputRate;
    this.tvMainDevicePimu = tvMainDevicePimu;
    this.tvMainDeviceRtcmFormat = tvMainDeviceRtcmFormat;
    this.tvMainDeviceRtcmRate = tvMainDeviceRtcmRate;
    this.tvMainDeviceSats = tvMainDeviceSats;
    this.tvMainDeviceSerialFunction = tvMainDeviceSerialFunction;
    this.tvMainDeviceSilentMode = tvMainDeviceSilentMode;
    this.tvMainDeviceStartupMode = tvMainDeviceStartupMode;
    this.tvMainDeviceStaticAntH = tvMainDeviceStaticAntH;
    this.tvMainDeviceStaticFix = tvMainDeviceStaticFix;
    this.tvMainDeviceStaticRate = tvMainDeviceStaticRate;
    this.tvMainDeviceVolume = tvMainDeviceVolume;
    this.tvMainDeviceWifi = tvMainDeviceWifi;
    this.tvMainDeviceWifiChannel = tvMainDeviceWifiChannel;
    this.tvMainDeviceWifiPower = tvMainDeviceWifiPower;
    this.tvMainDeviceWifiStaPsk = tvMainDeviceWifiStaPsk;
    this.tvMainDeviceWifiStaSsid = tvMainDeviceWifiStaSsid;
    this.tvWifiPageChannel = tvWifiPageChannel;
    this.tvWifiPageConnection = tvWifiPageConnection;
    this.tvWifiPageEmptyScan = tvWifiPageEmptyScan;
    this.tvWifiPageIp = tvWifiPageIp;
    this.tvWifiPageMode = tvWifiPageMode;
    this.tvWifiPagePower = tvWifiPagePower;
    this.tvWifiPageRssi = tvWifiPageRssi;
    this.tvWifiPageSsid = tvWifiPageSsid;
    this.tvWifiPageStaPsk = tvWifiPageStaPsk;
    this.tvWifiPageStaSsid = tvWifiPageStaSsid;
  }

  /**
   * Narrows the return type of ViewBinding.getRoot from View to ConstraintLayout, which an
   * overriding method may do in Java. Callers that use this concrete class get the
   * ConstraintLayout without a cast. With the three-argument inflate and attachToParent true, this
   * is also the child that was just added to the parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the stored reference without a fresh lookup, so every call returns the same object,
    // and that object stays valid even if the view is later detached from its parent.
    return rootView;
  }

  /**
   * Builds a detached tree. With no parent, LayoutInflater cannot turn the root element's layout
   * attributes into layout parameters, so the root gets none until some later code adds it to a
   * container. Use the three-argument form when a parent is known.
   */
  @NonNull
  public static FragmentMainDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing false together with the null parent ensures the addView branch never runs against a
    // null reference.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. With true, parent.addView is called, and
   * a null parent throws a NullPointerException before bind runs.
   */
  @NonNull
  public static FragmentMainDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when the caller asked to attach. With true,
    // LayoutInflater.inflate returns the parent instead of the inflated layout, and bind would
    // then search the wrong view and try to cast the parent to ConstraintLayout. Passing parent
    // while staying detached still lets the inflater build layout parameters for the root that
    // suit the parent's type.
    View root = inflater.inflate(R.layout.fragment_main_device, parent, false);
    // Attaching by hand afterwards gives the same final tree as inflating attached, while root
    // keeps pointing at the layout's own top view, which bind needs.
    if (attachToParent) {
      // addView without an index appends, so the inflated root becomes the last child of parent.
      parent.addView(root);
    }
    // bind runs after attaching. If a required view is missing, the exception is thrown with root
    // already added to parent, and no binding is returned to clean it up.
    return bind(root);
  }

  /**
   * Accepts any tree whose top view is a ConstraintLayout with every required id somewhere below
   * it, so a view inflated elsewhere can be bound without inflating it again. Each lookup walks
   * the tree again from the root, so the work grows with the number of fields times the size of
   * the tree. Calling bind once and keeping the instance avoids repeating that walk.
   */
  @NonNull
  public static FragmentMainDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name below.
    int id;
    // The labeled block gives one exit for every failed lookup. Each break skips the rest of the
    // block, including the return, and lands on the error code after it. The label and the String
    // declared after the block share a name without conflict, because Java keeps labels in a
    // separate namespace from variables.
    missingId: {
      // id is declared outside the block so it is still in scope after a break. Each assignment
      // overwrites it just before the lookup it describes.
      id = R.id.bnv_main_device;
      // ViewBindings.findChildViewById returns null when rootView is not a ViewGroup or no view
      // below it has this id. The root itself is not compared, since the search starts from its
      // children. The generic result is cast to the declared local type at this assignment, so a
      // view of the wrong class under this id throws a ClassCastException here rather than the
      // NullPointerException at the end.
      BottomNavigationView bnvMainDevice = ViewBindings.findChildViewById(rootView, id);
      // Stopping at the first null means only one missing id is ever reported. If two views are
      // missing, the later one in this sequence shows up only after the first is restored.
      if (bnvMainDevice == null) {
        break missingId;
      }

      // Lookups follow the same order as the fields, and the failure report depends on that order.
      // For example, if btn_device_eva_debounce and ll_main_device_ip are both absent, id holds
      // R.id.btn_device_eva_debounce when the break happens, so that name is the one in the
      // message.
      id = R.id.btn_device_eva_debounce;
      ImageButton btnDeviceEvaDebounce = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceEvaDebounce == null) {
        break missingId;
      }

      id = R.id.btn_device_eva_function;
      ImageButton btnDeviceEvaFunction = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceEvaFunction == null) {
        break missingId;
      }

      id = R.id.btn_device_eva_polarity;
      ImageButton btnDeviceEvaPolarity = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceEvaPolarity == null) {
        break missingId;
      }

      id = R.id.btn_device_evb_debounce;
      ImageButton btnDeviceEvbDebounce = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceEvbDebounce == null) {
        break missingId;
      }

      id = R.id.btn_device_evb_function;
      ImageButton btnDeviceEvbFunction = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceEvbFunction == null) {
        break missingId;
      }

      id = R.id.btn_device_evb_polarity;
      ImageButton btnDeviceEvbPolarity = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceEvbPolarity == null) {
        break missingId;
      }

      id = R.id.btn_device_evb_pulse_period;
      ImageButton btnDeviceEvbPulsePeriod = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceEvbPulsePeriod == null) {
        break missingId;
      }

      id = R.id.btn_device_fixed_coords;
      ImageButton btnDeviceFixedCoords = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceFixedCoords == null) {
        break missingId;
      }

      id = R.id.btn_device_gnss_constellations;
      ImageButton btnDeviceGnssConstellations = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceGnssConstellations == null) {
        break missingId;
      }

      id = R.id.btn_device_k803_compat;
      ImageButton btnDeviceK803Compat = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceK803Compat == null) {
        break missingId;
      }

      id = R.id.btn_device_kinematic_rate;
      ImageButton btnDeviceKinematicRate = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceKinematicRate == null) {
        break missingId;
      }

      id = R.id.btn_device_nmea_baud_rate;
      ImageButton btnDeviceNmeaBaudRate = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceNmeaBaudRate == null) {
        break missingId;
      }

      id = R.id.btn_device_nmea_interface;
      ImageButton btnDeviceNmeaInterface = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceNmeaInterface == null) {
        break missingId;
      }

      id = R.id.btn_device_nmea_output_rate;
      ImageButton btnDeviceNmeaOutputRate = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceNmeaOutputRate == null) {
        break missingId;
      }

      id = R.id.btn_device_pimu;
      ImageButton btnDevicePimu = ViewBindings.findChildViewById(rootView, id);
      if (btnDevicePimu == null) {
        break missingId;
      }

      id = R.id.btn_device_rtcm_format;
      ImageButton btnDeviceRtcmFormat = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceRtcmFormat == null) {
        break missingId;
      }

      id = R.id.btn_device_rtcm_rate;
      ImageButton btnDeviceRtcmRate = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceRtcmRate == null) {
        break missingId;
      }

      id = R.id.btn_device_serial_function;
      ImageButton btnDeviceSerialFunction = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceSerialFunction == null) {
        break missingId;
      }

      id = R.id.btn_device_silent_mode;
      ImageButton btnDeviceSilentMode = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceSilentMode == null) {
        break missingId;
      }

      id = R.id.btn_device_startup_mode;
      ImageButton btnDeviceStartupMode = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceStartupMode == null) {
        break missingId;
      }

      id = R.id.btn_device_static_ant_h;
      ImageButton btnDeviceStaticAntH = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceStaticAntH == null) {
        break missingId;
      }

      id = R.id.btn_device_static_fix;
      ImageButton btnDeviceStaticFix = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceStaticFix == null) {
        break missingId;
      }

      id = R.id.btn_device_static_rate;
      ImageButton btnDeviceStaticRate = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceStaticRate == null) {
        break missingId;
      }

      id = R.id.btn_device_volume;
      ImageButton btnDeviceVolume = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceVolume == null) {
        break missingId;
      }

      id = R.id.btn_device_wifi_channel;
      ImageButton btnDeviceWifiChannel = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceWifiChannel == null) {
        break missingId;
      }

      id = R.id.btn_device_wifi_power;
      ImageButton btnDeviceWifiPower = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceWifiPower == null) {
        break missingId;
      }

      id = R.id.btn_device_wifi_sta_psk;
      ImageButton btnDeviceWifiStaPsk = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceWifiStaPsk == null) {
        break missingId;
      }

      id = R.id.btn_device_wifi_sta_ssid;
      ImageButton btnDeviceWifiStaSsid = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceWifiStaSsid == null) {
        break missingId;
      }

      // The local is declared as MaterialButton, so the element carrying this id must be a
      // MaterialButton or a subclass; an ImageButton under the same id would fail at this
      // assignment with a ClassCastException.
      id = R.id.btn_main_device_configure_receive;
      MaterialButton btnMainDeviceConfigureReceive = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceConfigureReceive == null) {
        break missingId;
      }

      // Unlike its neighbours, this lookup assigns to ImageButton. The local type, the field type
      // and the constructor parameter type have to match one another, since any one of them edited
      // alone either stops the class from compiling or moves the cast failure to a different
      // place.
      id = R.id.btn_main_device_copy_last_error;
      ImageButton btnMainDeviceCopyLastError = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceCopyLastError == null) {
        break missingId;
      }

      id = R.id.btn_main_device_disconnect;
      MaterialButton btnMainDeviceDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceDisconnect == null) {
        break missingId;
      }

      id = R.id.btn_main_device_firmware;
      MaterialButton btnMainDeviceFirmware = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceFirmware == null) {
        break missingId;
      }

      id = R.id.btn_main_device_kinematic_start;
      MaterialButton btnMainDeviceKinematicStart = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceKinematicStart == null) {
        break missingId;
      }

      id = R.id.btn_main_device_kinematic_stop;
      MaterialButton btnMainDeviceKinematicStop = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceKinematicStop == null) {
        break missingId;
      }

      id = R.id.btn_main_device_pimu_test_disable;
      MaterialButton btnMainDevicePimuTestDisable = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDevicePimuTestDisable == null) {
        break missingId;
      }

      id = R.id.btn_main_device_pimu_test_open;
      MaterialButton btnMainDevicePimuTestOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDevicePimuTestOpen == null) {
        break missingId;
      }

      id = R.id.btn_main_device_sound;
      MaterialButton btnMainDeviceSound = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceSound == null) {
        break missingId;
      }

      id = R.id.btn_main_device_start_file_server;
      MaterialButton btnMainDeviceStartFileServer = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceStartFileServer == null) {
        break missingId;
      }

      id = R.id.btn_main_device_start_ntrip;
      MaterialButton btnMainDeviceStartNtrip = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceStartNtrip == null) {
        break missingId;
      }

      id = R.id.btn_main_device_start_ntrip_remote;
      MaterialButton btnMainDeviceStartNtripRemote = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceStartNtripRemote == null) {
        break missingId;
      }

      id = R.id.btn_main_device_start_ntrip_sta;
      MaterialButton btnMainDeviceStartNtripSta = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceStartNtripSta == null) {
        break missingId;
      }

      id = R.id.btn_main_device_start_pimu_test;
      MaterialButton btnMainDeviceStartPimuTest = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceStartPimuTest == null) {
        break missingId;
      }

      id = R.id.btn_main_device_start_radio_receive;
      MaterialButton btnMainDeviceStartRadioReceive = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceStartRadioReceive == null) {
        break missingId;
      }

      id = R.id.btn_main_device_start_radio_transmit;
      MaterialButton btnMainDeviceStartRadioTransmit = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceStartRadioTransmit == null) {
        break missingId;
      }

      id = R.id.btn_main_device_static_start;
      MaterialButton btnMainDeviceStaticStart = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceStaticStart == null) {
        break missingId;
      }

      id = R.id.btn_main_device_static_stop;
      MaterialButton btnMainDeviceStaticStop = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceStaticStop == null) {
        break missingId;
      }

      id = R.id.btn_main_device_stop_file_server;
      MaterialButton btnMainDeviceStopFileServer = ViewBindings.findChildViewById(rootView, id);
      if (btnMainDeviceStopFileServer == null) {
        break missingId;
      }

      // The wifi-page lookups again switch between ImageButton and MaterialButton locals, copying
      // the declared field types one by one.
      id = R.id.btn_wifi_page_channel;
      ImageButton btnWifiPageChannel = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiPageChannel == null) {
        break missingId;
      }

      id = R.id.btn_wifi_page_power;
      ImageButton btnWifiPagePower = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiPagePower == null) {
        break missingId;
      }

      id = R.id.btn_wifi_page_refresh_status;
      MaterialButton btnWifiPageRefreshStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiPageRefreshStatus == null) {
        break missingId;
      }

      id = R.id.btn_wifi_page_scan;
      MaterialButton btnWifiPageScan = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiPageScan == null) {
        break missingId;
      }

      id = R.id.btn_wifi_page_sta_psk;
      ImageButton btnWifiPageStaPsk = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiPageStaPsk == null) {
        break missingId;
      }

      id = R.id.btn_wifi_page_sta_ssid;
      ImageButton btnWifiPageStaSsid = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiPageStaSsid == null) {
        break missingId;
      }

      id = R.id.btn_wifi_page_test_mode;
      MaterialButton btnWifiPageTestMode = ViewBindings.findChildViewById(rootView, id);
      if (btnWifiPageTestMode == null) {
        break missingId;
      }

      // Because the search covers only views below the root, this lookup never returns the root,
      // even though the two share a type. If only the top element carried cl_device_info and no
      // view beneath it did, this lookup would return null and bind would fail here.
      id = R.id.cl_device_info;
      ConstraintLayout clDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (clDeviceInfo == null) {
        break missingId;
      }

      // The element with this id must be a CircularProgressIndicator or a subclass, or the
      // assignment throws a ClassCastException.
      id = R.id.cpi_wifi_page_scan;
      CircularProgressIndicator cpiWifiPageScan = ViewBindings.findChildViewById(rootView, id);
      if (cpiWifiPageScan == null) {
        break missingId;
      }

      // Finding a container does not narrow later searches. Every id further down is still
      // searched from rootView, so a view inside one of these LinearLayouts is found exactly as
      // one placed directly under the root would be.
      id = R.id.ll_main_device_eva_debounce;
      LinearLayout llMainDeviceEvaDebounce = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceEvaDebounce == null) {
        break missingId;
      }

      id = R.id.ll_main_device_eva_function;
      LinearLayout llMainDeviceEvaFunction = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceEvaFunction == null) {
        break missingId;
      }

      id = R.id.ll_main_device_eva_polarity;
      LinearLayout llMainDeviceEvaPolarity = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceEvaPolarity == null) {
        break missingId;
      }

      id = R.id.ll_main_device_evb_debounce;
      LinearLayout llMainDeviceEvbDebounce = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceEvbDebounce == null) {
        break missingId;
      }

      id = R.id.ll_main_device_evb_function;
      LinearLayout llMainDeviceEvbFunction = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceEvbFunction == null) {
        break missingId;
      }

      id = R.id.ll_main_device_evb_polarity;
      LinearLayout llMainDeviceEvbPolarity = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceEvbPolarity == null) {
        break missingId;
      }

      id = R.id.ll_main_device_evb_pulse_period;
      LinearLayout llMainDeviceEvbPulsePeriod = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceEvbPulsePeriod == null) {
        break missingId;
      }

      id = R.id.ll_main_device_fixed_coords;
      LinearLayout llMainDeviceFixedCoords = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceFixedCoords == null) {
        break missingId;
      }

      id = R.id.ll_main_device_gnss_constellations;
      LinearLayout llMainDeviceGnssConstellations = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceGnssConstellations == null) {
        break missingId;
      }

      id = R.id.ll_main_device_info;
      LinearLayout llMainDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceInfo == null) {
        break missingId;
      }

      id = R.id.ll_main_device_ip;
      LinearLayout llMainDeviceIp = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceIp == null) {
        break missingId;
      }

      id = R.id.ll_main_device_k803_compat;
      LinearLayout llMainDeviceK803Compat = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceK803Compat == null) {
        break missingId;
      }

      id = R.id.ll_main_device_kinematic_rate;
      LinearLayout llMainDeviceKinematicRate = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceKinematicRate == null) {
        break missingId;
      }

      id = R.id.ll_main_device_last_error;
      LinearLayout llMainDeviceLastError = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceLastError == null) {
        break missingId;
      }

      id = R.id.ll_main_device_main_actions;
      LinearLayout llMainDeviceMainActions = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceMainActions == null) {
        break missingId;
      }

      id = R.id.ll_main_device_mode;
      LinearLayout llMainDeviceMode = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceMode == null) {
        break missingId;
      }

      id = R.id.ll_main_device_mode_status;
      LinearLayout llMainDeviceModeStatus = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceModeStatus == null) {
        break missingId;
      }

      id = R.id.ll_main_device_nmea_baud_rate;
      LinearLayout llMainDeviceNmeaBaudRate = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceNmeaBaudRate == null) {
        break missingId;
      }

      id = R.id.ll_main_device_nmea_interface;
      LinearLayout llMainDeviceNmeaInterface = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceNmeaInterface == null) {
        break missingId;
      }

      id = R.id.ll_main_device_nmea_output_rate;
      LinearLayout llMainDeviceNmeaOutputRate = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceNmeaOutputRate == null) {
        break missingId;
      }

      id = R.id.ll_main_device_pimu;
      LinearLayout llMainDevicePimu = ViewBindings.findChildViewById(rootView, id);
      if (llMainDevicePimu == null) {
        break missingId;
      }

      id = R.id.ll_main_device_pimu_test_active;
      LinearLayout llMainDevicePimuTestActive = ViewBindings.findChildViewById(rootView, id);
      if (llMainDevicePimuTestActive == null) {
        break missingId;
      }

      id = R.id.ll_main_device_rtcm_format;
      LinearLayout llMainDeviceRtcmFormat = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceRtcmFormat == null) {
        break missingId;
      }

      id = R.id.ll_main_device_rtcm_rate;
      LinearLayout llMainDeviceRtcmRate = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceRtcmRate == null) {
        break missingId;
      }

      id = R.id.ll_main_device_sats;
      LinearLayout llMainDeviceSats = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceSats == null) {
        break missingId;
      }

      id = R.id.ll_main_device_serial_function;
      LinearLayout llMainDeviceSerialFunction = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceSerialFunction == null) {
        break missingId;
      }

      id = R.id.ll_main_device_silent_mode;
      LinearLayout llMainDeviceSilentMode = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceSilentMode == null) {
        break missingId;
      }

      id = R.id.ll_main_device_startup_mode;
      LinearLayout llMainDeviceStartupMode = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceStartupMode == null) {
        break missingId;
      }

      id = R.id.ll_main_device_static_ant_h;
      LinearLayout llMainDeviceStaticAntH = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceStaticAntH == null) {
        break missingId;
      }

      id = R.id.ll_main_device_static_fix;
      LinearLayout llMainDeviceStaticFix = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceStaticFix == null) {
        break missingId;
      }

      id = R.id.ll_main_device_static_rate;
      LinearLayout llMainDeviceStaticRate = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceStaticRate == null) {
        break missingId;
      }

      id = R.id.ll_main_device_volume;
      LinearLayout llMainDeviceVolume = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceVolume == null) {
        break missingId;
      }

      id = R.id.ll_main_device_wifi;
      LinearLayout llMainDeviceWifi = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceWifi == null) {
        break missingId;
      }

      id = R.id.ll_main_device_wifi_channel;
      LinearLayout llMainDeviceWifiChannel = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceWifiChannel == null) {
        break missingId;
      }

      id = R.id.ll_main_device_wifi_page;
      LinearLayout llMainDeviceWifiPage = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceWifiPage == null) {
        break missingId;
      }

      id = R.id.ll_main_device_wifi_power;
      LinearLayout llMainDeviceWifiPower = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceWifiPower == null) {
        break missingId;
      }

      id = R.id.ll_main_device_wifi_sta_psk;
      LinearLayout llMainDeviceWifiStaPsk = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceWifiStaPsk == null) {
        break missingId;
      }

      id = R.id.ll_main_device_wifi_sta_ssid;
      LinearLayout llMainDeviceWifiStaSsid = ViewBindings.findChildViewById(rootView, id);
      if (llMainDeviceWifiStaSsid == null) {
        break missingId;
      }

      id = R.id.ll_wifi_page_channel;
      LinearLayout llWifiPageChannel = ViewBindings.findChildViewById(rootView, id);
      if (llWifiPageChannel == null) {
        break missingId;
      }

      id = R.id.ll_wifi_page_power;
      LinearLayout llWifiPagePower = ViewBindings.findChildViewById(rootView, id);
      if (llWifiPagePower == null) {
        break missingId;
      }

      id = R.id.ll_wifi_page_sta_psk;
      LinearLayout llWifiPageStaPsk = ViewBindings.findChildViewById(rootView, id);
      if (llWifiPageStaPsk == null) {
        break missingId;
      }

      id = R.id.ll_wifi_page_sta_ssid;
      LinearLayout llWifiPageStaSsid = ViewBindings.findChildViewById(rootView, id);
      if (llWifiPageStaSsid == null) {
        break missingId;
      }

      // Only the view with this id has to be a NestedScrollView. The views inside it are found by
      // their own lookups from the root, so this lookup does not change how they are found.
      id = R.id.nsv_main_device_content;
      NestedScrollView nsvMainDeviceContent = ViewBindings.findChildViewById(rootView, id);
      if (nsvMainDeviceContent == null) {
        break missingId;
      }

      // The element must be an androidx RecyclerView or a subclass for this assignment to succeed.
      id = R.id.rv_wifi_page_scan;
      RecyclerView rvWifiPageScan = ViewBindings.findChildViewById(rootView, id);
      if (rvWifiPageScan == null) {
        break missingId;
      }

      // Text views are checked last. When this lookup runs, every button and container id has
      // already been found, so a failure message naming a tv id means all earlier ids in the
      // sequence are present.
      id = R.id.tv_main_device_eva_debounce;
      TextView tvMainDeviceEvaDebounce = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceEvaDebounce == null) {
        break missingId;
      }

      id = R.id.tv_main_device_eva_function;
      TextView tvMainDeviceEvaFunction = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceEvaFunction == null) {
        break missingId;
      }

      id = R.id.tv_main_device_eva_polarity;
      TextView tvMainDeviceEvaPolarity = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceEvaPolarity == null) {
        break missingId;
      }

      id = R.id.tv_main_device_evb_debounce;
      TextView tvMainDeviceEvbDebounce = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceEvbDebounce == null) {
        break missingId;
      }

      id = R.id.tv_main_device_evb_function;
      TextView tvMainDeviceEvbFunction = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceEvbFunction == null) {
        break missingId;
      }

      id = R.id.tv_main_device_evb_polarity;
      TextView tvMainDeviceEvbPolarity = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceEvbPolarity == null) {
        break missingId;
      }

      id = R.id.tv_main_device_evb_pulse_period;
      TextView tvMainDeviceEvbPulsePeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceEvbPulsePeriod == null) {
        break missingId;
      }

      // Looked up like any other text view, so it is required: a layout without this id fails
      // binding here, not when the field is first used.
      id = R.id.tv_main_device_firmware_update_badge;
      TextView tvMainDeviceFirmwareUpdateBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceFirmwareUpdateBadge == null) {
        break missingId;
      }

      id = R.id.tv_main_device_fixed_coords;
      TextView tvMainDeviceFixedCoords = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceFixedCoords == null) {
        break missingId;
      }

      id = R.id.tv_main_device_gnss_constellations;
      TextView tvMainDeviceGnssConstellations = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceGnssConstellations == null) {
        break missingId;
      }

      id = R.id.tv_main_device_info;
      TextView tvMainDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceInfo == null) {
        break missingId;
      }

      id = R.id.tv_main_device_ip;
      TextView tvMainDeviceIp = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceIp == null) {
        break missingId;
      }

      id = R.id.tv_main_device_k803_compat;
      TextView tvMainDeviceK803Compat = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceK803Compat == null) {
        break missingId;
      }

      id = R.id.tv_main_device_kinematic_rate;
      TextView tvMainDeviceKinematicRate = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceKinematicRate == null) {
        break missingId;
      }

      id = R.id.tv_main_device_last_error;
      TextView tvMainDeviceLastError = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceLastError == null) {
        break missingId;
      }

      id = R.id.tv_main_device_mode;
      TextView tvMainDeviceMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceMode == null) {
        break missingId;
      }

      id = R.id.tv_main_device_mode_status;
      TextView tvMainDeviceModeStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceModeStatus == null) {
        break missingId;
      }

      id = R.id.tv_main_device_nmea_baud_rate;
      TextView tvMainDeviceNmeaBaudRate = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceNmeaBaudRate == null) {
        break missingId;
      }

      id = R.id.tv_main_device_nmea_interface;
      TextView tvMainDeviceNmeaInterface = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceNmeaInterface == null) {
        break missingId;
      }

      id = R.id.tv_main_device_nmea_output_rate;
      TextView tvMainDeviceNmeaOutputRate = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceNmeaOutputRate == null) {
        break missingId;
      }

      id = R.id.tv_main_device_pimu;
      TextView tvMainDevicePimu = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDevicePimu == null) {
        break missingId;
      }

      id = R.id.tv_main_device_rtcm_format;
      TextView tvMainDeviceRtcmFormat = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceRtcmFormat == null) {
        break missingId;
      }

      id = R.id.tv_main_device_rtcm_rate;
      TextView tvMainDeviceRtcmRate = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceRtcmRate == null) {
        break missingId;
      }

      id = R.id.tv_main_device_sats;
      TextView tvMainDeviceSats = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceSats == null) {
        break missingId;
      }

      id = R.id.tv_main_device_serial_function;
      TextView tvMainDeviceSerialFunction = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceSerialFunction == null) {
        break missingId;
      }

      id = R.id.tv_main_device_silent_mode;
      TextView tvMainDeviceSilentMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceSilentMode == null) {
        break missingId;
      }

      id = R.id.tv_main_device_startup_mode;
      TextView tvMainDeviceStartupMode = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceStartupMode == null) {
        break missingId;
      }

      id = R.id.tv_main_device_static_ant_h;
      TextView tvMainDeviceStaticAntH = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceStaticAntH == null) {
        break missingId;
      }

      id = R.id.tv_main_device_static_fix;
      TextView tvMainDeviceStaticFix = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceStaticFix == null) {
        break missingId;
      }

      id = R.id.tv_main_device_static_rate;
      TextView tvMainDeviceStaticRate = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceStaticRate == null) {
        break missingId;
      }

      id = R.id.tv_main_device_volume;
      TextView tvMainDeviceVolume = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceVolume == null) {
        break missingId;
      }

      id = R.id.tv_main_device_wifi;
      TextView tvMainDeviceWifi = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceWifi == null) {
        break missingId;
      }

      id = R.id.tv_main_device_wifi_channel;
      TextView tvMainDeviceWifiChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceWifiChannel == null) {
        break missingId;
      }

      id = R.id.tv_main_device_wifi_power;
      TextView tvMainDeviceWifiPower = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceWifiPower == null) {
        break missingId;
      }

      id = R.id.tv_main_device_wifi_sta_psk;
      TextView tvMainDeviceWifiStaPsk = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceWifiStaPsk == null) {
        break missingId;
      }

      id = R.id.tv_main_device_wifi_sta_ssid;
      TextView tvMainDeviceWifiStaSsid = ViewBindings.findChildViewById(rootView, id);
      if (tvMainDeviceWifiStaSsid == null) {
        break missingId;
      }

      // The tvWifiPage lookups close the sequence. A failure among them shows that every
      // tvMainDevice id, and every id checked before those, was found.
      id = R.id.tv_wifi_page_channel;
      TextView tvWifiPageChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiPageChannel == null) {
        break missingId;
      }

      id = R.id.tv_wifi_page_connection;
      TextView tvWifiPageConnection = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiPageConnection == null) {
        break missingId;
      }

      id = R.id.tv_wifi_page_empty_scan;
      TextView tvWifiPageEmptyScan = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiPageEmptyScan == null) {
        break missingId;
      }

      id = R.id.tv_wifi_page_ip;
      TextView tvWifiPageIp = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiPageIp == null) {
        break missingId;
      }

      id = R.id.tv_wifi_page_mode;
      TextView tvWifiPageMode = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiPageMode == null) {
        break missingId;
      }

      id = R.id.tv_wifi_page_power;
      TextView tvWifiPagePower = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiPagePower == null) {
        break missingId;
      }

      id = R.id.tv_wifi_page_rssi;
      TextView tvWifiPageRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiPageRssi == null) {
        break missingId;
      }

      id = R.id.tv_wifi_page_ssid;
      TextView tvWifiPageSsid = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiPageSsid == null) {
        break missingId;
      }

      id = R.id.tv_wifi_page_sta_psk;
      TextView tvWifiPageStaPsk = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiPageStaPsk == null) {
        break missingId;
      }

      // Last check. Reaching the return below means every lookup in the block produced a non-null
      // view of its declared type.
      id = R.id.tv_wifi_page_sta_ssid;
      TextView tvWifiPageStaSsid = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiPageStaSsid == null) {
        break missingId;
      }

      // rootView is cast only here, after every lookup. A root of the wrong type therefore shows
      // up as a ClassCastException only when all children exist; a missing child is reported
      // first. The arguments must line up with the constructor parameters position by position.
      return new FragmentMainDeviceBinding((ConstraintLayout) rootView, bnvMainDevice,
          btnDeviceEvaDebounce, btnDeviceEvaFunction, btnDeviceEvaPolarity, btnDeviceEvbDebounce,
          btnDeviceEvbFunction, btnDeviceEvbPolarity, btnDeviceEvbPulsePeriod, btnDeviceFixedCoords,
          btnDeviceGnssConstellations, btnDeviceK803Compat, btnDeviceKinematicRate,
          btnDeviceNmeaBaudRate, btnDeviceNmeaInterface, btnDeviceNmeaOutputRate, btnDevicePimu,
          btnDeviceRtcmFormat, btnDeviceRtcmRate, btnDeviceSerialFunction, btnDeviceSilentMode,
          btnDeviceStartupMode, btnDeviceStaticAntH, btnDeviceStaticFix, btnDeviceStaticRate,
          btnDeviceVolume, btnDeviceWifiChannel, btnDeviceWifiPower, btnDeviceWifiStaPsk,
          btnDeviceWifiStaSsid, btnMainDeviceConfigureReceive, btnMainDeviceCopyLastError,
          btnMainDeviceDisconnect, btnMainDeviceFirmware, btnMainDeviceKinematicStart,
          btnMainDeviceKinematicStop, btnMainDevicePimuTestDisable, btnMainDevicePimuTestOpen,
          btnMainDeviceSound, btnMainDeviceStartFileServer, btnMainDeviceStartNtrip,
          btnMainDeviceStartNtripRemote, btnMainDeviceStartNtripSta, btnMainDeviceStartPimuTest,
          btnMainDeviceStartRadioReceive, btnMainDeviceStartRadioTransmit, btnMainDeviceStaticStart,
          btnMainDeviceStaticStop, btnMainDeviceStopFileServer, btnWifiPageChannel, btnWifiPagePower,
          btnWifiPageRefreshStatus, btnWifiPageScan, btnWifiPageStaPsk, btnWifiPageStaSsid,
          btnWifiPageTestMode, clDeviceInfo, cpiWifiPageScan, llMainDeviceEvaDebounce,
          llMainDeviceEvaFunction, llMainDeviceEvaPolarity, llMainDeviceEvbDebounce,
          llMainDeviceEvbFunction, llMainDeviceEvbPolarity, llMainDeviceEvbPulsePeriod,
          llMainDeviceFixedCoords, llMainDeviceGnssConstellations, llMainDeviceInfo, llMainDeviceIp,
          llMainDeviceK803Compat, llMainDeviceKinematicRate, llMainDeviceLastError,
          llMainDeviceMainActions, llMainDeviceMode, llMainDeviceModeStatus,
          llMainDeviceNmeaBaudRate, llMainDeviceNmeaInterface, llMainDeviceNmeaOutputRate,
          llMainDevicePimu, llMainDevicePimuTestActive, llMainDeviceRtcmFormat, llMainDeviceRtcmRate,
          llMainDeviceSats, llMainDeviceSerialFunction, llMainDeviceSilentMode,
          llMainDeviceStartupMode, llMainDeviceStaticAntH, llMainDeviceStaticFix,
          llMainDeviceStaticRate, llMainDeviceVolume, llMainDeviceWifi, llMainDeviceWifiChannel,
          llMainDeviceWifiPage, llMainDeviceWifiPower, llMainDeviceWifiStaPsk,
          llMainDeviceWifiStaSsid, llWifiPageChannel, llWifiPagePower, llWifiPageStaPsk,
          llWifiPageStaSsid, nsvMainDeviceContent, rvWifiPageScan, tvMainDeviceEvaDebounce,
          tvMainDeviceEvaFunction, tvMainDeviceEvaPolarity, tvMainDeviceEvbDebounce,
          tvMainDeviceEvbFunction, tvMainDeviceEvbPolarity, tvMainDeviceEvbPulsePeriod,
          tvMainDeviceFirmwareUpdateBadge, tvMainDeviceFixedCoords, tvMainDeviceGnssConstellations,
          tvMainDeviceInfo, tvMainDeviceIp, tvMainDeviceK803Compat, tvMainDeviceKinematicRate,
          tvMainDeviceLastError, tvMainDeviceMode, tvMainDeviceModeStatus, tvMainDeviceNmeaBaudRate,
          tvMainDeviceNmeaInterface, tvMainDeviceNmeaOutputRate, tvMainDevicePimu,
          tvMainDeviceRtcmFormat, tvMainDeviceRtcmRate, tvMainDeviceSats, tvMainDeviceSerialFunction,
          tvMainDeviceSilentMode, tvMainDeviceStartupMode, tvMainDeviceStaticAntH,
          tvMainDeviceStaticFix, tvMainDeviceStaticRate, tvMainDeviceVolume, tvMainDeviceWifi,
          tvMainDeviceWifiChannel, tvMainDeviceWifiPower, tvMainDeviceWifiStaPsk,
          tvMainDeviceWifiStaSsid, tvWifiPageChannel, tvWifiPageConnection, tvWifiPageEmptyScan,
          tvWifiPageIp, tvWifiPageMode, tvWifiPagePower, tvWifiPageRssi, tvWifiPageSsid,
          tvWifiPageStaPsk, tvWifiPageStaSsid);
    }
    // id still holds the id of the first lookup that returned null, because each failed check
    // breaks out before id is reassigned. getResourceName gives the package:type/entry form, for
    // example com.dorreza.pigobeta:id/bnv_main_device.
    String missingId = rootView.getResources().getResourceName(id);
    // concat appends the resource name to the fixed prefix. The exception leaves bind, and both
    // inflate overloads, unwrapped, so callers receive a plain NullPointerException and no partial
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
