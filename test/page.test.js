// The page of src/main/assets/index.html in jsdom, with a stand-in for the app's JSReceiver.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const { JSDOM } = require('jsdom');

const html = fs.readFileSync(`${__dirname}/../src/main/assets/index.html`, 'utf8');

function load(stored) {
  const receiver = { stored, getOptionAllSettings: () => receiver.stored, setOptionAllSettings: s => { receiver.stored = s; } };
  const { window } = new JSDOM(html, { runScripts: 'dangerously', beforeParse: w => { w.JSReceiver = receiver; } });
  const rockets = () => [...window.document.querySelectorAll('.rocket')].map(img => img.getAttribute('src'));
  return { window, receiver, rockets, panel: id => window.document.getElementById(id) };
}

test('no stored settings give three red rockets on navy', () => {
  const page = load('null');
  assert.deepStrictEqual(page.rockets(), Array(3).fill('rocket_red.png'));
  assert.match(page.window.document.body.style.backgroundImage, /bg_navy/);
});

test('each tab function opens its own panel, closes the others, and closes it again', () => {
  const page = load('null');
  const panels = ['settingsContainer', 'rocketsList', 'bgImagesList'];
  for (const [shown, call] of ['showSettingsContainer', 'showRocketsList', 'showBgImagesList'].entries()) {
    page.window[call]();
    assert.deepStrictEqual(panels.map(id => !page.panel(id).hidden), panels.map((id, i) => i === shown));
  }
  page.window.showBgImagesList();
  assert.ok(panels.every(id => page.panel(id).hidden));
});

test('picks and settings are stored and come back on the next load', () => {
  const page = load('null');
  page.panel('rocketsList').children[2].click();
  page.panel('bgImagesList').children[1].click();
  const count = page.panel('count');
  count.value = '5';
  count.dispatchEvent(new page.window.Event('input'));
  assert.deepStrictEqual(page.rockets(), Array(5).fill('rocket_cyan.png'));
  const again = load(page.receiver.stored);
  assert.deepStrictEqual(again.rockets(), page.rockets());
  assert.match(again.window.document.body.style.backgroundImage, /bg_purple/);
  assert.strictEqual(again.panel('count').value, '5');
});
