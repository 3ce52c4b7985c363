// The guide map page: draws the spots, the tour line, today's footprint and the visitor's
// position from what the "Android" bridge gives, and tells the bridge of marker clicks, requests
// for GPS and spots in auto-play range. The screen calls the functions below by
// loadUrl("javascript:...").
var spots = [], trace = [], tourLine = {spots: []}, me = null, heading = 0;
var playing = "", selected = "", played = {}, radius = 50, dense = false;
var view = {scale: 1, dx: 0, dy: 0};
var bounds = null;

function bridge(name) {
  return window.Android && typeof Android[name] === "function";
}

function parse(text, empty) {
  try { return JSON.parse(text); } catch (e) { return empty; }
}

// what the bridge answers, as JSON; empty when this screen's bridge has no such method
function ask(name, empty) {
  return bridge(name) ? parse(Android[name](), empty) : empty;
}

// the area shown at scale 1: the spots' bounds with a margin
function computeBounds() {
  var b = {minLat: 90, maxLat: -90, minLng: 180, maxLng: -180};
  spots.forEach(function (s) {
    b.minLat = Math.min(b.minLat, s.lat); b.maxLat = Math.max(b.maxLat, s.lat);
    b.minLng = Math.min(b.minLng, s.lng); b.maxLng = Math.max(b.maxLng, s.lng);
  });
  if (spots.length === 0) { b = {minLat: 39.90, maxLat: 39.91, minLng: 116.39, maxLng: 116.40}; }
  var mLat = (b.maxLat - b.minLat) * 0.15 + 0.0005, mLng = (b.maxLng - b.minLng) * 0.15 + 0.0005;
  bounds = {minLat: b.minLat - mLat, maxLat: b.maxLat + mLat, minLng: b.minLng - mLng, maxLng: b.maxLng + mLng};
}

function toScreen(lat, lng) {
  var w = window.innerWidth, h = window.innerHeight;
  var x = (lng - bounds.minLng) / (bounds.maxLng - bounds.minLng) * w;
  var y = (bounds.maxLat - lat) / (bounds.maxLat - bounds.minLat) * h;
  return {x: (x - w / 2) * view.scale + w / 2 + view.dx, y: (y - h / 2) * view.scale + h / 2 + view.dy};
}

function line(points, cls) {
  return '<polyline class="' + cls + '" points="' + points.map(function (p) {
    var s = toScreen(p.lat, p.lng); return s.x + "," + s.y;
  }).join(" ") + '"/>';
}

function draw() {
  var svg = '<svg width="100%" height="100%">';
  svg += line(tourLine.spots || [], "route") + line(trace, "trace");
  trace.forEach(function (p) {
    if (p.actions && p.actions.length > 0) {
      var s = toScreen(p.lat, p.lng);
      svg += '<circle class="action" cx="' + s.x + '" cy="' + s.y + '" r="6"/>';
    }
  });
  if (me) {
    var m = toScreen(me.lat, me.lng);
    svg += '<circle class="accuracy" cx="' + m.x + '" cy="' + m.y + '" r="' + Math.max(8, me.acc * view.scale / 4) + '"/>';
    svg += '<g transform="translate(' + m.x + ',' + m.y + ') rotate(' + heading + ')"><path class="me" d="M0,-10 L7,8 L0,4 L-7,8 Z"/></g>';
  }
  document.getElementById("layer").innerHTML = svg + "</svg>";
  var html = "";
  spots.forEach(function (s) {
    var p = toScreen(s.lat, s.lng);
    var cls = "marker type" + s.type + (s.id === playing ? " playing" : "") + (s.id === selected ? " selected" : "");
    html += '<div class="' + cls + '" style="left:' + p.x + 'px;top:' + p.y + 'px" onclick="markerClick(\'' + s.id + '\')">'
      + '<span class="dot"></span>' + (dense && s.id !== playing && s.id !== selected ? "" : '<span class="name">' + s.name + '</span>') + '</div>';
  });
  document.getElementById("markers").innerHTML = html;
  document.getElementById("gps").style.display = me ? "none" : "block";
}

function markerClick(id) {
  selected = id;
  draw();
  if (bridge("markerClick")) { Android.markerClick(id); }
}

// the "Where am I?" button: the screen asks for GPS
function openGps() {
  if (bridge("openGps")) { Android.openGps(); }
}

function findSpot(id) {
  for (var i = 0; i < spots.length; i++) { if (spots[i].id === id) { return spots[i]; } }
  return null;
}

function distance(lat1, lng1, lat2, lng2) {
  var r = 6371000, rad = Math.PI / 180;
  var a = Math.sin((lat2 - lat1) * rad / 2), b = Math.sin((lng2 - lng1) * rad / 2);
  var c = a * a + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * b * b;
  return 2 * r * Math.asin(Math.sqrt(c));
}

// the visitor's position; the nearest spot with narration in range, not played yet, is played
function initMyLocation(lat, lng, acc) {
  me = {lat: lat, lng: lng, acc: acc};
  var nearest = null, best = radius;
  spots.forEach(function (s) {
    var d = distance(lat, lng, s.lat, s.lng);
    if (s.type < 300 && s.audio === "1" && !played[s.id] && d < best) { nearest = s; best = d; }
  });
  if (nearest && bridge("autoPlay") && Android.autoPlay(nearest.id)) { played[nearest.id] = true; }
  draw();
}

function addTracePointObjectWithApp(id, lat, lng) {
  trace.push({id: id, lat: lat, lng: lng, actions: []});
  draw();
}

// a footprint point with its actions (note, photo, recording), added or changed
function changeTracePoint(json) {
  var p = parse(json, null);
  if (!p) { return; }
  for (var i = 0; i < trace.length; i++) {
    if (trace[i].id === p.id) { trace[i] = p; draw(); return; }
  }
  trace.push(p);
  draw();
}

// a spot the visitor added or changed
function changeSpotPoint(json) {
  var s = parse(json, null);
  if (!s) { return; }
  for (var i = 0; i < spots.length; i++) {
    if (spots[i].id === s.id) { spots[i] = s; draw(); return; }
  }
  spots.push(s);
  draw();
}

function spotTypeChange() {
  spots = ask("getSpotJson", []);
  draw();
}

function resetTourLineForApp(animate) {
  tourLine = ask("getCurrentTourLine", {spots: []});
  draw();
}

function selectPoi(id) {
  var s = findSpot(String(id));
  if (!s) { return; }
  selected = s.id;
  var p = toScreen(s.lat, s.lng);
  view.dx += window.innerWidth / 2 - p.x;
  view.dy += window.innerHeight / 2 - p.y;
  draw();
}

function autoPlayChange(id) { playing = id; draw(); }

function autoPlayStop(id) { if (playing === id) { playing = ""; } draw(); }

function audioStop() { playing = ""; draw(); }

function SensorChange(degree) { heading = degree; if (me) { draw(); } }

// keeps the view for the next visit
function getLastMapParam() {
  try { localStorage.setItem("guidemap.view", JSON.stringify(view)); } catch (e) { }
}

function zoom(factor) { view.scale = Math.max(0.5, Math.min(8, view.scale * factor)); draw(); }

function drag() {
  var start = null;
  var map = document.getElementById("map");
  map.addEventListener("touchstart", function (e) {
    start = {x: e.touches[0].clientX - view.dx, y: e.touches[0].clientY - view.dy};
  });
  map.addEventListener("touchmove", function (e) {
    if (start) { view.dx = e.touches[0].clientX - start.x; view.dy = e.touches[0].clientY - start.y; draw(); }
    e.preventDefault();
  });
  map.addEventListener("touchend", function () { start = null; });
}

window.onload = function () {
  view = parse(localStorage.getItem("guidemap.view"), view) || view;
  spots = ask("getSpotJson", []);
  trace = ask("getTraceJson", []);
  tourLine = ask("getCurrentTourLine", {spots: []});
  radius = ask("getAutoPlayRadius", radius);
  dense = ask("getDefType", 1) === 0;
  computeBounds();
  drag();
  draw();
  window.onresize = draw;
  if (bridge("pageLoadFinish")) { Android.pageLoadFinish(); }
};
