// Stand-in for the data transport's uploader: it stores the requests it is handed in its store.
package upload

import storage.EventStore

class EventUploader(val store: EventStore)
