% VARDEMO  Variables in the workspace: a number, a matrix and a string, then the list of them.
a = 5
b = [1 2 3; 4 5 6]
s = 'some text'
whos
