package com.ixreno.pos.sdk.cardreader;

// Written for this project from its caller: the SDK's IPosViccCardReaderImpl was not in the tree.
// PosViccCardReader only builds one and checks it is there; no member of it is called.

class IPosViccCardReaderImpl {
}
