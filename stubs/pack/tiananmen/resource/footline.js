// Footprint replay on the guide map page, for the footprint screen (bridge template type 3):
// draws the line that Android.getTraceInfo() gives, marks its points with actions, and walks
// from stop to stop (points with actions), playing each stop's recording. The screen calls
// lineTest.* and redrawCurrentFoot() by loadUrl("javascript:...").
var lineTest = (function () {
  var points = [], foot = [], at = 0, timer = null, waiting = false;

  function footMode() {
    return window.Android && typeof Android.getTemplateType === "function" && Android.getTemplateType() == 3
        && typeof Android.getTraceInfo === "function";
  }

  function load() {
    points = parse(Android.getTraceInfo(), {Info: []}).Info;
    foot = parse(Android.getCurrentFoot(), {Info: []}).Info;
    trace = points.map(function (p) { return {lat: p.lat, lng: p.lng, actions: new Array(p.foot)}; });
    spots = [];
    var b = {minLat: 90, maxLat: -90, minLng: 180, maxLng: -180};
    points.forEach(function (p) {
      b.minLat = Math.min(b.minLat, p.lat); b.maxLat = Math.max(b.maxLat, p.lat);
      b.minLng = Math.min(b.minLng, p.lng); b.maxLng = Math.max(b.maxLng, p.lng);
    });
    if (points.length > 0) {
      var mLat = (b.maxLat - b.minLat) * 0.15 + 0.0005, mLng = (b.maxLng - b.minLng) * 0.15 + 0.0005;
      bounds = {minLat: b.minLat - mLat, maxLat: b.maxLat + mLat, minLng: b.minLng - mLng, maxLng: b.maxLng + mLng};
    } else {
      computeBounds();
    }
    show(0);
  }

  // the replay's position: the arrow on point i
  function show(i) {
    at = i;
    me = points[i] ? {lat: points[i].lat, lng: points[i].lng, acc: 0} : null;
    draw();
    Android.sendPlayFootIndex(i);
  }

  function nextStop(from) {
    for (var i = from + 1; i < points.length; i++) { if (points[i].foot > 0) { return i; } }
    return -1;
  }

  // at a stop: plays its recording, else goes on after a moment
  function arrive(i) {
    var rec = foot.filter(function (a) { return a.point == points[i].id && a.type == 1; })[0];
    if (rec) { waiting = true; Android.traceAudioClick(rec.id, true); }
    else { timer = setTimeout(goOn, 1500); }
  }

  function goOn() {
    waiting = false;
    var next = nextStop(at);
    if (next < 0) { Android.sendPlayFootStop(); } else { walk(at, next); }
  }

  function walk(start, stop) {
    Android.footAnimStart();
    var i = start;
    if (start == stop) { arrive(stop); return; }
    timer = setInterval(function () {
      i += stop > i ? 1 : -1;
      show(i);
      if (i == stop) { clearInterval(timer); timer = null; arrive(stop); }
    }, 300);
  }

  window.addEventListener("load", function () { if (footMode()) { drag(); load(); window.onresize = draw; } });

  return {
    load: load,
    autoAnimateStop: function () { clearInterval(timer); clearTimeout(timer); timer = null; waiting = false; },
    changePoint: function (i) { show(i); },
    changePointPlay: function (start, stop) { show(start); walk(start, stop); },
    autoPlayFinish: function (path) { if (waiting) { goOn(); } }
  };
})();

function redrawCurrentFoot() { lineTest.autoAnimateStop(); lineTest.load(); }
