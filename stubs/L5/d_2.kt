// Stand-in for DivKit's expression resolver, passed along the tree transform.
package L5

class d_2
