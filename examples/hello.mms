% A small program for the debugger: sums 1..N, calls a subroutine, reads and writes text.
N        IS    5
sum      IS    $3
         LOC   Data_Segment
         GREG  @
Buffer   OCTA  0
Text     BYTE  "Hello, MMIX",10,0
Prompt   BYTE  "Your name? ",0
         LOC   Data_Segment+#100
Name     BYTE  0
         LOC   Name+64
Args     OCTA  Name,64
Result   OCTA  0

         LOC   #100
Main     SET   sum,0
         SET   $4,N
Loop     ADD   sum,sum,$4
         SUB   $4,$4,1
         BP    $4,Loop
         STO   sum,Result
         LDO   $5,Result
         SET   $7,$5
         PUSHJ $6,Double
         GET   $8,rJ
         PUT   rA,0
         LDA   $255,Text
         TRAP  0,Fputs,StdOut
         LDA   $255,Prompt
         TRAP  0,Fputs,StdOut
         LDA   $255,Args
         TRAP  0,Fgets,StdIn
         LDA   $255,Name
         TRAP  0,Fputs,StdOut
         TRAP  0,Halt,0
Double   ADD   $0,$0,$0
         POP   1,0
