package com.ixreno.pos.sdk.cardreader;

// Written for this project from its caller: the SDK's IPosMifareCardReaderImpl was not in the tree.
// PosMifareCardReader only builds one and checks it is there; no member of it is called.

class IPosMifareCardReaderImpl {
}
