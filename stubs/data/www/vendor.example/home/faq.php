<html><head><title>FAQ</title></head><body><h1>FAQ</h1><p>How do I add an air conditioner? Tap + on the device list.</p></body></html>
